/*
 * Builds the request that binds a trial account to a new account name and password. The short
 * constructor takes the current account's name and stored password from AccountManager. init then
 * targets the business host over https, hashes both passwords and GBK-encodes all four values.
 * getSecurity selects the sandbox or normal credentials from DataCache.
 */
package com.cyrorel.session;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingArrayHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;

/**
 * 绑定帐号: 试玩帐号改为新帐号名和新密码
 */
public class BindAccountSession extends BillingArrayHttpSession{
    public BindAccountSession(String aliase, String newPwd) {
        // getCurrentAccount() is dereferenced at once, so a null result throws
        // NullPointerException here.
        Account account = AccountManager.getCurrentAccount();
        init(account.getAccount(), account.getPwd(), aliase, newPwd);
    }

    public BindAccountSession(String account, String pwd, String aliase, String newPwd) {
        init(account, pwd, aliase, newPwd);
    }

    private void init(String account, String pwd, String aliase, String newPwd) {
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("https://%s/passport/update/bindAliaseAndUpdatePasswd.do", dataCache.hostParams.hostBusiness);
        setAddress(url);
        /*
         * account 当前帐号
         * oldPasswd 当前密码 经过md5加密
         * aliase 新帐号
         * newPasswd 新密码 经过md5加密
         * */
        pwd = BillingEncode.MD5(pwd);
        // Both passwords are hashed before the encoding below, so oldPasswd and newPasswd hold
        // hashed values only.
        newPwd = BillingEncode.MD5(newPwd);
        addBillingPair("account", BillingEncode.enCode(account, "GBK"));
        addBillingPair("oldPasswd", BillingEncode.enCode(pwd, "GBK"));
        addBillingPair("aliase", BillingEncode.enCode(aliase, "GBK"));
        addBillingPair("newPasswd", BillingEncode.enCode(newPwd, "GBK"));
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
