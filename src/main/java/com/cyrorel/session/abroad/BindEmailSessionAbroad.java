/*
 * Builds the second step of binding an email, which sends the address together with the code that
 * BindEmailSendSessionAbroad had mailed. It uses the current aid, sessionId and game id.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingSessionHttpApp;

/**
 * 海外 绑定邮箱:提交邮箱与验证码，需要登录会话
 */
public class BindEmailSessionAbroad extends BillingAbroadHttpSession {
	public BindEmailSessionAbroad(String email, String code) {
		DataCache data = DataCache.getInstance();
		String url = String.format("http://%s/json/passport/email/bind.post",
									data.hostParams.hostAbroad);
		setAddress(url);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("gameId", data.gameId);
		addBillingPair("email", email);
		addBillingPair("code", code);
		buildParamPair();
	}
}
