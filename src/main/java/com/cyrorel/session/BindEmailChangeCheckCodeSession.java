/*
 * Builds the security-host request that checks the code sent to the account's current email.
 * Through init, getSecurity supplies accessId and accessType for the URL path. The sandbox flag at
 * construction time therefore decides the path as well as the credentials.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 邮箱变更 - 确认原邮箱验证码
 */
public class BindEmailChangeCheckCodeSession extends BillingTreeArrayHttpSession{
    public BindEmailChangeCheckCodeSession(String emailToken) {
        String account = AccountManager.getCurrentAccount().getAccount();
        init(account, emailToken);
    }

    public BindEmailChangeCheckCodeSession(String account, String emailToken) {
        init(account, emailToken);
    }

    private void init(String account, String emailToken){
        DataCache dataCache = DataCache.getInstance();
        // Both path segments come from one getSecurity choice; in sandbox mode both are read from
        // securitySandbox2.
        String url = String.format("http://%s/api/%s/%s/checkoldemailtoken", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        // Unlike the passport requests, account and emailtoken are added without enCode.
        addBillingPair("account", account);
        addBillingPair("emailtoken", emailToken);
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
