/*
 * Sets a new password over https on the security host, using an SMS code in place of an email
 * token. init builds the path from the access id and type, adds account, smscode and the new
 * password, then calls buildParamPair.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 通过手机重设密码
 */
public class ForgetPwdResetMobileSession extends BillingTreeArrayHttpSession{
    public ForgetPwdResetMobileSession(String account, String smsCode, String newPassword) {
        init(account, smsCode, newPassword);
    }

    public void init(String account, String smsCode, String newPassword){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("https://%s/api/%s/%s/resetpassword", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        addBillingPair("account", account);
        addBillingPair("smscode", smsCode);
        // This is handled the same way as the email reset: UTF-8 enCode and no MD5. By contrast,
        // ModifyPwdSession and MobileUpdatePasswdSession hash the password first.
        addBillingPair("newPassword", BillingEncode.enCode(newPassword, "UTF-8"));
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        if(dataCache.isSandbox){
            // isSandbox picks securitySandbox2, otherwise the production set is used.
            security = BillingSecurity.securitySandbox2;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }
}
