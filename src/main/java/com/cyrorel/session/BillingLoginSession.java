/*
 * Builds the login request. Each constructor ends in init, which points the session at the login
 * endpoint on the business host and adds four form pairs, ending with buildParamPair. getSecurity
 * picks securitySandbox2 or security from DataCache.isSandbox each time it is called.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingArrayHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.util.BillingUtil;

/**
 * 登录帐号, 成功后返回 sessionId
 */
public class BillingLoginSession extends BillingArrayHttpSession{
    public BillingLoginSession(String account, String pwd) {
        // The short constructor reads the device id from BillingUtil and the game id from the
        // shared DataCache, both at construction time.
        String uuid = BillingUtil.getUUID();
        String gameId = DataCache.getInstance().gameId;
        init(account, pwd, uuid, gameId);
    }

    public BillingLoginSession(String account, String pwd, String uuid, String gameId) {
        init(account, pwd, uuid, gameId);
    }

    private void init(String account, String pwd, String uuid, String gameId) {
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("https://%s/passport/login/login.do", dataCache.hostParams.hostBusiness);
        setAddress(url);
        /*
         * account 帐号
         * pwd 密码 经过md5加密
         * uuid 设备标识
         * gameId 游戏id
         * */
        addBillingPair("account", BillingEncode.enCode(account, "GBK"));
        // The password is replaced by its BillingEncode.MD5 value before encoding, so the form
        // carries only the hashed value.
        pwd = BillingEncode.MD5(pwd);
        addBillingPair("pwd", BillingEncode.enCode(pwd, "GBK"));
        addBillingPair("uuid", BillingEncode.enCode(uuid, "GBK"));
        // gameId goes in as given, without the GBK enCode applied to the three values above.
        addBillingPair("gameId", gameId);
        // Every init here calls buildParamPair after its last addBillingPair, so any new pair must
        // be added before this call.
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
