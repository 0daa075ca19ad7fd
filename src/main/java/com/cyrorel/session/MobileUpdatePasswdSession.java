/*
 * Binds a mobile number to an account and changes its password in one https call to the business
 * host. init hashes both passwords with BillingEncode.MD5 and GBK-encodes the account and both
 * hashes. It adds mobile and the SMS code unchanged, then calls buildParamPair.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingArrayHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;

/**
 * 用来绑定手机号码
 */
public class MobileUpdatePasswdSession extends BillingArrayHttpSession{

    /**mobile 手机号
     * smsCode 短信验证码
     * oldPasswd 旧密码，md5 加密
     * newPasswd 新密码，md5 加密
     **/
    public MobileUpdatePasswdSession(String account, String mobile, String smsCode, String oldPasswd, String newPasswd) {
        init(account, mobile, smsCode, oldPasswd, newPasswd);
    }

    private void init(String account, String mobile, String smsCode, String oldPasswd, String newPasswd){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("https://%s/passport/update/bindMobileAndAliaseAndUpdatePasswd.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        // Callers pass plain passwords and the hashing happens here, so a value that is already
        // hashed would be hashed twice.
        oldPasswd = BillingEncode.MD5(oldPasswd);
        newPasswd = BillingEncode.MD5(newPasswd);
        addBillingPair("account", BillingEncode.enCode(account, "GBK"));
        // mobile and smsCode skip enCode, so they are sent exactly as passed.
        addBillingPair("mobile", mobile);
        addBillingPair("smsCode", smsCode);
        addBillingPair("oldPasswd", BillingEncode.enCode(oldPasswd, "GBK"));
        addBillingPair("newPasswd", BillingEncode.enCode(newPasswd, "GBK"));
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        if(dataCache.isSandbox){
            // Chosen on each call from the current isSandbox value.
            security = BillingSecurity.securitySandbox2;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }
}
