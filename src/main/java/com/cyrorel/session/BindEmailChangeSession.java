/*
 * Builds the security-host request that confirms the new email's code and switches the account to
 * that email. It sends the account, the new address and the code under the keys account, email and
 * emailtoken. The URL path is built from getSecurity's accessId and accessType when init runs.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 邮箱变更 - 确认新邮箱验证码, 换绑新邮箱
 */
public class BindEmailChangeSession extends BillingTreeArrayHttpSession{
    public BindEmailChangeSession(String newEmail, String emailToken) {
        // This constructor takes the account name from AccountManager; the other takes it from the
        // caller.
        String account = AccountManager.getCurrentAccount().getAccount();
        init(account, newEmail, emailToken);
    }

    public BindEmailChangeSession(String account, String newEmail, String emailToken) {
        init(account, newEmail, emailToken);
    }

    private void init(String account, String newEmail, String emailToken){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/api/%s/%s/changeemail", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        // All three values are added raw; none passes through enCode.
        addBillingPair("account", account);
        addBillingPair("email", newEmail);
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
