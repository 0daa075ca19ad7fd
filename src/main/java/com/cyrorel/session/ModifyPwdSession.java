/*
 * Changes an account's password over https on the business host. The two-argument constructor
 * gathers sessionId from BillingSessionHttpApp, the device uuid from BillingUtil, the current
 * account's aid and the gameId from DataCache. The six-argument constructor takes all of these
 * from the caller. Both go through init, which hashes the passwords before adding them.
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
 * 修改密码
 */
public class ModifyPwdSession extends BillingArrayHttpSession{
    public ModifyPwdSession(String oldPwd,String newPwd) {
        // These values are read once, when the session is built, so a later change to the global
        // sessionId does not reach this request.
        String sessionId = BillingSessionHttpApp.sessionId;
        String uuid = BillingUtil.getUUID();
        String aid = AccountManager.getCurrentAccount().getAid();
        String gameId = DataCache.getInstance().gameId;
        init(sessionId, uuid, aid, gameId, oldPwd, newPwd);
    }

    public ModifyPwdSession(String sessionId, String uuid, String aid, String gameId, String oldPwd, String newPwd){
        init(sessionId, uuid, aid, gameId, oldPwd, newPwd);
    }

    private void init(String sessionId, String uuid, String aid, String gameId, String oldPwd, String newPwd) {
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("https://%s/passport/login/updatePwd.do", dataCache.hostParams.hostBusiness);
        setAddress(url);
        /*
         * sessionId 唯一标识当前会话
         * uuid 设备标识
         * aid 帐号id
         * gameId 游戏id
         * oldPwd 原密码 经过md5加密
         * newPwd 新密码 经过md5加密
         * */
        addBillingPair("sessionId", BillingEncode.enCode(sessionId, "GBK"));
        addBillingPair("uuid", BillingEncode.enCode(uuid, "GBK"));
        // aid and gameId are sent without enCode, while sessionId and uuid are GBK-encoded.
        addBillingPair("aid", aid);
        addBillingPair("gameId", gameId);
        // MD5 is applied to the raw password and the hash is then GBK-encoded, so callers pass
        // plain text. The pair names here are oldpwd and newpwd, in lower case.
        oldPwd = BillingEncode.MD5(oldPwd);
        newPwd = BillingEncode.MD5(newPwd);
        addBillingPair("oldpwd", BillingEncode.enCode(oldPwd, "GBK"));
        addBillingPair("newpwd", BillingEncode.enCode(newPwd, "GBK"));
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
