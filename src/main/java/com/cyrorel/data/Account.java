/*
 * Holds one saved login: account name, password, type and aid, all strings that default to empty.
 * It converts to and from a JSON object with the same four keys, so toString output can be passed
 * back to the String constructor.
 */
package com.cyrorel.data;

import org.json.JSONException;
import org.json.JSONObject;

/** 账号 **/
public class Account
{
    private String account = "";
    private String pwd = "";
    private String type = "";
    private String aid = "";

    public Account()
    {
    }

    public Account(String json) throws JSONException
    {
        this(new JSONObject(json));
    }

    /**
     * Package-private so AccountList can build entries from its array elements; a missing key
     * reads as an empty string rather than failing.
     */
    Account(JSONObject json)
    {
        account = json.optString("account");
        pwd = json.optString("pwd");
        type = json.optString("type");
        aid = json.optString("aid");
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getPwd()
    {
        return pwd;
    }

    public void setPwd(String pwd)
    {
        this.pwd = pwd;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getAid()
    {
        return aid;
    }

    public void setAid(String aid)
    {
        this.aid = aid;
    }

    /**
     * The keys here must match the ones read in the JSONObject constructor, or a saved account
     * would lose fields on reload.
     */
    JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("account", account).put("pwd", pwd).put("type", type).put("aid", aid);
        }
        catch (JSONException e)
        {
        }
        return json;
    }

    /**
     * Produces the JSON text accepted by the String constructor.
     */
    @Override
    public String toString()
    {
        return toJson().toString();
    }
}
