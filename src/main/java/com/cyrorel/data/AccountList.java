/*
 * Keeps saved accounts in an ordered list and converts the whole list to and from a JSON array of
 * account objects. Element order is preserved both ways, so whatever order callers build with add
 * and addFirst survives a save and reload.
 */
package com.cyrorel.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** 保存的账号列表, 最近使用的在前 **/
public class AccountList
{
    /**
     * Order matters: index 0 is the front, where addFirst inserts.
     */
    private final List<Account> list = new ArrayList<Account>();

    public AccountList()
    {
    }

    public AccountList(String json) throws JSONException
    {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++)
        {
            list.add(new Account(array.getJSONObject(i)));
        }
    }

    /**
     * Returns the live list, so changes made through it change this object.
     */
    public List<Account> getAll()
    {
        return list;
    }

    public void add(Account account)
    {
        list.add(account);
    }

    public void addFirst(Account account)
    {
        list.add(0, account);
    }

    /**
     * Account does not override equals, so only the very same instance is removed; an
     * equal-looking copy is left in place.
     */
    public void remove(Account account)
    {
        list.remove(account);
    }

    /**
     * Does nothing on an empty list instead of throwing.
     */
    public void removeFirst()
    {
        if (!list.isEmpty())
            list.remove(0);
    }

    public int length()
    {
        return list.size();
    }

    /**
     * Serializes in list order, the form the String constructor reads back.
     */
    @Override
    public String toString()
    {
        JSONArray array = new JSONArray();
        for (Account account : list)
            array.put(account.toJson());
        return array.toString();
    }
}
