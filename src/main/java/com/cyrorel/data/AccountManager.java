/*
 * Holds the account list and the current account in static fields, mirrored to two stores that
 * hold the same encrypted string: BillingConfiguration and AccountFile. initAccountManager must
 * run first, because the setters and list methods use configuration and accountList. It prefers
 * the configuration copy, falls back to the file copy, and copies whichever it finds into the
 * other store. It then decrypts and parses the list and the current account. Each changing method
 * builds the new list, sets it as current, and writes the encrypted list to both stores through
 * saveAll.
 */
package com.cyrorel.data;

import android.content.Context;
import android.text.TextUtils;

import com.cyrorel.util.AesUtil;
import com.cyrorel.util.BillingConfiguration;

public class AccountManager
{
    private static BillingConfiguration configuration;

    private static Account currentAccount;

    private static AccountList accountList;

    /**
     * When the list length reaches this value, one non-random entry is trimmed. At
     * Integer.MAX_VALUE the list must actually grow to that size first.
     */
    private static final int SAVE_MAX = Integer.MAX_VALUE;

    public static void initAccountManager(Context context)
    {
        configuration = new BillingConfiguration(context);
        String accountJsonString;

        AccountFile accountFile = new AccountFile();
        accountJsonString = configuration.getAccount();
        if(TextUtils.isEmpty(accountJsonString))
        {
            accountJsonString = accountFile.getAccount();
            if(!TextUtils.isEmpty(accountJsonString))
            {
                configuration.setAccount(accountJsonString);
            }
        } else
        {
            accountFile.setAccount(accountJsonString);
        }

        // The list starts empty, so a missing, undecryptable or unparsable string still leaves a
        // non-null list; those errors are swallowed.
        accountList = new AccountList();
        try
        {
            if (!TextUtils.isEmpty(accountJsonString))
                accountList = new AccountList(AesUtil.decrypt(accountJsonString));
        }
        catch (Exception e)
        {
        }

        try
        {
            // The current account is stored apart from the list and encrypted the same way. If
            // loading fails, currentAccount keeps its earlier value, which is null on the first
            // call.
            accountJsonString = configuration.getCurrentAccount();
            if (!TextUtils.isEmpty(accountJsonString))
                currentAccount = new Account(AesUtil.decrypt(accountJsonString));
        }
        catch (Exception e)
        {
        }

        // Converts stored numeric type codes into the type.* names that the rest of this class
        // compares against.
        for(Account account : accountList.getAll())
            update(account);
        if (currentAccount != null)
            update(currentAccount);
    }

    /**
     * Maps the codes 0, 1, 2, 10, 11 and 12 to names. Any other value, including a name already
     * converted, is left as it is, so running this twice changes nothing.
     */
    private static void update(Account item)
    {
        if (item.getType().equals("0"))
            item.setType("type.common");
        else if (item.getType().equals("1"))
            item.setType("type.random");
        else if (item.getType().equals("2"))
            item.setType("type.mobile");
        else if (item.getType().equals("10"))
            item.setType("type.facebook");
        else if (item.getType().equals("11"))
            item.setType("type.google");
        else if (item.getType().equals("12"))
            item.setType("type.amazon");
    }

    public static Account getCurrentAccount()
    {
        return currentAccount;
    }

    public static void setCurrentAccount(Account currentAccount)
    {
        AccountManager.currentAccount = currentAccount;

        // Stores the encrypted toString form, which initAccountManager later decrypts and passes
        // to the Account constructor.
        String accountJsonString = AesUtil.encrypt(currentAccount.toString());
        configuration.setCurrentAccount(accountJsonString);
    }

    public static void clearCurrentAccount()
    {
        AccountManager.currentAccount = null;

        // An empty string is what initAccountManager treats as no current account.
        configuration.setCurrentAccount("");
    }

    public static AccountList getAccountList()
    {
        return accountList;
    }

    /**
     * Puts the account first and drops any entry whose name matches ignoring case, so each name
     * appears once. For example, [a, B, c] with an incoming b gives [b, a, c]. An empty type is
     * taken from the replaced entry, or else set to type.common.
     */
    public static void setAccount(Account account)
    {
        AccountList oldAccountList = getAccountList();
        AccountList newAccountList = new AccountList();
        Account oldAccount = null;
        for(Account item : oldAccountList.getAll())
        {
            if(!item.getAccount().equalsIgnoreCase(account.getAccount()))
            {
                newAccountList.add(item);
            }
            else
            {
                oldAccount = item;
            }
        }

        if (account.getType().length() == 0)
        {
            if (oldAccount != null)
                account.setType(oldAccount.getType());
            else
                account.setType("type.common");
        }

        setCurrentAccount(account);

        newAccountList.addFirst(account);

        // Scanning from the end, this removes the last entry that is not type.random; random
        // entries are always kept.
        if (newAccountList.length() >= SAVE_MAX)
        {
            for(int i = newAccountList.length() - 1; i >= 0; i--)
            {
                Account temp = newAccountList.getAll().get(i);

                if (!temp.getType().equals("type.random"))
                {
                    newAccountList.remove(temp);
                    break;
                }
            }
        }

        accountList = newAccountList;

        saveAll(accountList);
    }

    public static Account getRandomAccount()
    {
        AccountList oldAccountList = getAccountList();

        for(Account item : oldAccountList.getAll())
        {
            if(item.getType().equals("type.random"))
            {
                return item;
            }
        }

        return null;
    }

    /**
     * Keeps at most one random account: every type.random entry is dropped whatever its name, and
     * the new one goes first.
     */
    public static void setRandomAccount(Account account)
    {
        account.setType("type.random");

        setCurrentAccount(account);

        AccountList oldAccountList = getAccountList();
        AccountList newAccountList = new AccountList();
        for(Account item : oldAccountList.getAll())
        {
            if(!item.getType().equals("type.random"))
            {
                newAccountList.add(item);
            }
        }
        newAccountList.addFirst(account);

        if (newAccountList.length() >= SAVE_MAX)
        {
            for(int i = newAccountList.length() - 1; i >= 0; i--)
            {
                Account temp = newAccountList.getAll().get(i);

                if (!temp.getType().equals("type.random"))
                {
                    newAccountList.remove(temp);
                    break;
                }
            }
        }

        accountList = newAccountList;

        saveAll(accountList);
    }

    /**
     * Removes whatever entry is first, which after setRandomAccount is the random account, and
     * puts the bound account in its place as type.common. This changes the live list directly
     * rather than a copy.
     */
    public static void setBindAccount(Account account)
    {
        account.setType("type.common");

        setCurrentAccount(account);

        AccountList accountList = getAccountList();
        accountList.removeFirst();
        accountList.addFirst(account);

        AccountManager.accountList = accountList;

        saveAll(accountList);
    }

    /**
     * Drops every entry whose name matches ignoring case. The current account is not changed.
     */
    public static void removeAccount(Account account)
    {
        AccountList oldAccountList = getAccountList();
        AccountList newAccountList = new AccountList();
        for(Account item : oldAccountList.getAll())
        {
            if(!item.getAccount().equalsIgnoreCase(account.getAccount()))
            {
                newAccountList.add(item);
            }
        }

        accountList = newAccountList;

        saveAll(accountList);
    }

    /**
     * Both stores get the same encrypted string, so initAccountManager can recover the list from
     * either one.
     */
    private static void saveAll(AccountList accountList)
    {
        String accountJsonString = AesUtil.encrypt(accountList.toString());
        configuration.setAccount(accountJsonString);

        AccountFile accountFile = new AccountFile();
        accountFile.setAccount(accountJsonString);
    }
}
