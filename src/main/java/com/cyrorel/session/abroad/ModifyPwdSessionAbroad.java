/*
 * Builds the overseas password change over https. It sends the current aid, the sessionId from
 * login and the game id, plus both passwords.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;

/**
 * 海外 修改密码，密码经过md5加密，需要登录会话
 */
public class ModifyPwdSessionAbroad extends BillingAbroadHttpSession {
	public ModifyPwdSessionAbroad(String oldPwd, String newPwd) {
		DataCache data = DataCache.getInstance();
		String url = String.format("https://%s/json/passport/password/update.post",
									data.hostParams.hostAbroad);
		setAddress(url);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("gameId", data.gameId);
		// Both passwords are hashed the same way, so callers pass plain text for each.
		addBillingPair("oldPassword", BillingEncode.MD5(oldPwd));
		addBillingPair("newPassword", BillingEncode.MD5(newPwd));
		buildParamPair();
	}
}
