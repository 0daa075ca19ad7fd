/*
 * Builds the overseas request that turns the current account into one with the given name and
 * password. It needs the sessionId from an earlier login and the current account's aid, and it
 * sends the password as an MD5 hash.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * 海外绑定账号: 试玩账号改为新账号名和新密码, 需要已登录的 sessionId
 */
public class BindAccountSessionAbroad extends BillingAbroadHttpSession {

	public BindAccountSessionAbroad(String account, String password) {
		// https://<海外host>/json/passport/bindAccount.post
		String url = String.format("https://%s/json/passport/bindAccount.post",
									DataCache.getInstance().hostParams.hostAbroad);

		setAddress(url);
		// Read from the static field at construction, so a later login does not change a session
		// that has already been built.
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("account", account);
		addBillingPair("password", BillingEncode.MD5(password));
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		buildParamPair();
	}
}
