/*
 * Builds the security-host request that sends an SMS code to the new mobile number. The number is
 * the only pair. The URL path is filled from getSecurity, so the sandbox flag at construction
 * picks the endpoint credentials.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 手机变更 - 发送验证码到新手机
 */
public class BindMobileChangeSendNewSession extends BillingTreeArrayHttpSession{
    public BindMobileChangeSendNewSession(String newMobile) {
        init(newMobile);
    }

    private void init(String newMobile){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/api/%s/%s/sendnewsmscode", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        // The number is added raw, with no account or session pair attached.
        addBillingPair("mobile", newMobile);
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
