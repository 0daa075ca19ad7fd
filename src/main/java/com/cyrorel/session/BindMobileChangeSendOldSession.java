/*
 * Builds the security-host request that sends an SMS code to the old mobile number. The number is
 * the only pair. getSecurity's accessId and accessType fill the URL path when init runs.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 手机变更 - 发送验证码到原手机
 */
public class BindMobileChangeSendOldSession extends BillingTreeArrayHttpSession{
    public BindMobileChangeSendOldSession(String oldMobile) {
        init(oldMobile);
    }

    private void init(String oldMobile){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/api/%s/%s/sendoldsmscode", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        // The number goes in as given; no account identifies the caller in this form.
        addBillingPair("mobile", oldMobile);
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
