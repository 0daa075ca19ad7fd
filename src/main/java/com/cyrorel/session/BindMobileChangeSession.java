/*
 * Builds the security-host request that confirms the new number's SMS code and moves the binding
 * to it. The account is identified by aid, taken from the current account or passed in. The URL
 * path comes from getSecurity at construction.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 手机变更 - 确认新手机验证码, 换绑新手机
 */
public class BindMobileChangeSession extends BillingTreeArrayHttpSession{
    public BindMobileChangeSession(String newMobile, String smsCode) {
        // The short constructor needs a current account; a null from getCurrentAccount() throws
        // here.
        String aid = AccountManager.getCurrentAccount().getAid();
        init(aid, newMobile, smsCode);
    }

    public BindMobileChangeSession(String aid, String newMobile, String smsCode) {
        init(aid, newMobile, smsCode);
    }

    private void init(String aid, String newMobile, String smsCode){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/api/%s/%s/changemobile", dataCache.hostParams.hostSecurity, getSecurity().accessId, getSecurity().accessType);
        setAddress(url);

        // aid, mobile and smscode are added raw, with no enCode.
        addBillingPair("aid", aid);
        addBillingPair("mobile", newMobile);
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
