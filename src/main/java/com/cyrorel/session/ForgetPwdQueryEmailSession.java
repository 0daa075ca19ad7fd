/*
 * Asks the security host whether an account has an email bound. The URL carries the accessId and
 * accessType of the credential set from getSecurity in its path, and the only billing pair is the
 * account.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 查询是否绑定邮箱
 */
public class ForgetPwdQueryEmailSession extends BillingTreeArrayHttpSession{
    public ForgetPwdQueryEmailSession(String account) {
        init(account);
    }

    private void init(String account){
        DataCache dataCache = DataCache.getInstance();
        // getSecurity is called twice and each call rereads isSandbox, so both path parts come
        // from one set unless the flag changes between the calls.
        String url = String.format("http://%s/api/%s/%s/querypassportemail", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        // The account is sent without BillingEncode, unlike the business-host sessions.
        addBillingPair("account", account);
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
