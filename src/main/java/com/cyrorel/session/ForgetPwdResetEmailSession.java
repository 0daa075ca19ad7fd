/*
 * Sets a new password for an account over https on the security host, using an email token as
 * proof. After the address is set, the account, token and new password become billing pairs. The
 * address path carries the access id and type from getSecurity.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 通过邮箱重设密码
 */
public class ForgetPwdResetEmailSession extends BillingTreeArrayHttpSession{
    public ForgetPwdResetEmailSession(String account, String emailToken, String newPassword) {
        init(account, emailToken, newPassword);
    }

    private void init(String account, String emailToken, String newPassword){
        DataCache dataCache = DataCache.getInstance();
        // Uses https, while the query and send sessions on the same host use http.
        String url = String.format("https://%s/api/%s/%s/resetpwdbyemail", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        addBillingPair("account", account);
        addBillingPair("emailtoken", emailToken);
        // The new password is not hashed here. It passes through enCode with UTF-8 rather than the
        // GBK used by the business-host sessions, and the token goes out unchanged.
        addBillingPair("newPassword", BillingEncode.enCode(newPassword, "UTF-8"));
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
