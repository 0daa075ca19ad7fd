/*
 * Builds the logged-in request to bindEmail.do that confirms an email with the code the user
 * received. It sends the same pairs as the send-code request plus code. The short constructor
 * gathers the session, device, account and game values at construction time.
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
 * 邮箱验证 - 确认
 */
public class BindEmailSession extends BillingArrayHttpSession{
    public BindEmailSession(String email, String code) {
        // sessionId is read from the static field once, at construction.
        String sessionId = BillingSessionHttpApp.sessionId;
        String uuid = BillingUtil.getUUID();
        // Both getCurrentAccount() calls need a current account; a null result throws
        // NullPointerException.
        String aid = AccountManager.getCurrentAccount().getAid();
        String gameId = DataCache.getInstance().gameId;
        String account = AccountManager.getCurrentAccount().getAccount();
        init(sessionId, uuid, aid, gameId, email, account, code);
    }

    public BindEmailSession(String sessionId, String uuid, String aid, String gameId, String email, String account, String code){
        init(sessionId, uuid, aid, gameId, email, account, code);
    }

    private void init(String sessionId, String uuid, String aid, String gameId, String email, String account, String code) {
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/passport/login/bindEmail.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        addBillingPair("sessionId", BillingEncode.enCode(sessionId, "GBK"));
        addBillingPair("uuid", BillingEncode.enCode(uuid, "GBK"));
        addBillingPair("aid", aid);
        addBillingPair("gameId", gameId);
        addBillingPair("email", email);
        addBillingPair("account", BillingEncode.enCode(account, "GBK"));
        // code is added raw, after the same six pairs the send-code request uses.
        addBillingPair("code", code);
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
