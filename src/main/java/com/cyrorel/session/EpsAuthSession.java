/*
 * Submits a real name and identity number for an account to the business host over https. One
 * constructor takes the account from AccountManager's current account, and the other takes it from
 * the caller. Both go through init, which sets the address and adds the pairs before
 * buildParamPair.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingArrayHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;

/**
 * 防沉迷实名信息提交
 */
public class EpsAuthSession extends BillingArrayHttpSession{
    public EpsAuthSession(String realname, String identity) {
        String account = AccountManager.getCurrentAccount().getAccount();
        init(account, realname, identity);
    }

    public EpsAuthSession(String account, String realname, String identity) {
        init(account, realname, identity);
    }

    private void init(String account, String realname, String identity) {
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("https://%s/passport/updateEps.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        // The account and real name pass through BillingEncode.enCode with GBK, while identity is
        // sent exactly as given.
        addBillingPair("userName", BillingEncode.enCode(account, "GBK"));
        addBillingPair("realname", BillingEncode.enCode(realname, "GBK"));
        addBillingPair("identity", identity);
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        // isSandbox is read on each call, so the credential set follows the flag's value at that
        // moment.
        if(dataCache.isSandbox){
            security = BillingSecurity.securitySandbox2;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }
}
