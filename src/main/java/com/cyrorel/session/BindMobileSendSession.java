/*
 * Builds the logged-in request to sendBindMobile.do that sends a code to a mobile number for
 * binding. The short constructor gathers the static sessionId, the device UUID, the current aid
 * and the game id at construction time. Only sessionId and uuid are GBK-encoded; aid, gameId and
 * mobile go in unchanged.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingArrayHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * 手机验证 - 发送验证码
 */
public class BindMobileSendSession extends BillingArrayHttpSession{
    public BindMobileSendSession(String mobile) {
        // The static sessionId is copied once, so later changes to it do not affect this request.
        String sessionId = BillingSessionHttpApp.sessionId;
        String uuid = BillingUtil.getUUID();
        // getCurrentAccount() must return an account, or the getAid() call throws
        // NullPointerException.
        String aid = AccountManager.getCurrentAccount().getAid();
        String gameId = DataCache.getInstance().gameId;
        init(sessionId, uuid, aid, gameId, mobile);
    }

    public BindMobileSendSession(String sessionId, String uuid, String aid, String gameId, String mobile){
        init(sessionId, uuid, aid, gameId, mobile);
    }

    private void init(String sessionId, String uuid, String aid, String gameId, String mobile) {
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/passport/login/sendBindMobile.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        addBillingPair("sessionId", BillingEncode.enCode(sessionId, "GBK"));
        addBillingPair("uuid", BillingEncode.enCode(uuid, "GBK"));
        addBillingPair("aid", aid);
        addBillingPair("gameId", gameId);
        // Unlike the email request, no account name is sent; aid identifies the user.
        addBillingPair("mobile", mobile);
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
