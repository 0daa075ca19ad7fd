/*
 * Builds the logged-in query for the account's bound mobile and email on the business host. The
 * constructor reads the static sessionId, the device UUID, the current aid and the game id at
 * construction. sessionId and uuid are GBK-encoded; aid and gameId go in as given.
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
 * 查询用户信息(绑定的手机、邮箱)，需要登录会话
 */
public class UserInfoSession extends BillingArrayHttpSession {
    public UserInfoSession() {
        // The static sessionId is copied once; later changes do not reach this request.
        String sessionId = BillingSessionHttpApp.sessionId;
        String uuid = BillingUtil.getUUID();
        // getCurrentAccount() must return an account, or getAid() throws NullPointerException.
        String aid = AccountManager.getCurrentAccount().getAid();
        String gameId = DataCache.getInstance().gameId;
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/passport/login/queryUserInfo.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        addBillingPair("sessionId", BillingEncode.enCode(sessionId, "GBK"));
        addBillingPair("uuid", BillingEncode.enCode(uuid, "GBK"));
        addBillingPair("aid", aid);
        addBillingPair("gameId", gameId);
        buildParamPair();
    }

    /**
     * getSecurity picks securitySandbox2 when DataCache.isSandbox is set, else security.
     */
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
