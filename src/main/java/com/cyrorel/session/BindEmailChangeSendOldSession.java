/*
 * Builds the security-host request that sends a code to the account's current email. The only pair
 * is the account name. The URL path takes accessId and accessType from getSecurity at
 * construction.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 邮箱变更 - 发送验证码到原邮箱
 */
public class BindEmailChangeSendOldSession extends BillingTreeArrayHttpSession{
    public BindEmailChangeSendOldSession() {
        // The no-argument constructor needs a current account in AccountManager, or the
        // dereference throws.
        String account = AccountManager.getCurrentAccount().getAccount();
        init(account);
    }

    public BindEmailChangeSendOldSession(String account) {
        init(account);
    }

    private void init(String account){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/api/%s/%s/sendoldemailtoken", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        addBillingPair("account", account);
        // account is added without enCode; buildParamPair closes the form.
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        if(dataCache.isSandbox){
            security = BillingSecurity.securitySandbox2;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }
}
