/*
 * Builds the security-host request that checks the SMS code sent to the old mobile number. It
 * sends only the number and the code, with no account or session. The URL path takes accessId and
 * accessType from getSecurity at construction.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 手机变更 - 确认原手机验证码
 */
public class BindMobileChangeCheckCodeSession extends BillingTreeArrayHttpSession{
    public BindMobileChangeCheckCodeSession(String oldMobile, String smsCode) {
        init(oldMobile, smsCode);
    }

    private void init(String oldMobile, String smsCode){
        DataCache dataCache = DataCache.getInstance();
        // In sandbox mode both path segments come from securitySandbox2; otherwise both come from
        // security.
        String url = String.format("http://%s/api/%s/%s/checkoldsmscode", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        // mobile and smscode are added as given, without enCode.
        addBillingPair("mobile", oldMobile);
        addBillingPair("smscode", smsCode);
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
