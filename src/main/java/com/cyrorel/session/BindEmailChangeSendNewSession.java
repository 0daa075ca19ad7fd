/*
 * Builds the security-host request that sends a code to the new email address for the current or
 * given account. init builds the URL path from getSecurity's accessId and accessType, so
 * DataCache.isSandbox at construction picks the path.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 邮箱变更 - 发送验证码到新邮箱
 */
public class BindEmailChangeSendNewSession extends BillingTreeArrayHttpSession{
    public BindEmailChangeSendNewSession(String newEmail) {
        // The current account must exist; a null from getCurrentAccount() throws
        // NullPointerException.
        String account = AccountManager.getCurrentAccount().getAccount();
        init(account, newEmail);
    }

    public BindEmailChangeSendNewSession(String account, String newEmail) {
        init(account, newEmail);
    }

    private void init(String account, String newEmail){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/api/%s/%s/sendnewemailtoken", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        addBillingPair("account", account);
        // The new address is added raw under the key email, with no enCode.
        addBillingPair("email", newEmail);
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
