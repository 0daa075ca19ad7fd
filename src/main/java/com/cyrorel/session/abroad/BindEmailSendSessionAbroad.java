/*
 * Builds the first step of binding an email: it asks the overseas host to send a code to the given
 * address. It uses the aid and sessionId of the current login. BindEmailSessionAbroad then submits
 * that code.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingSessionHttpApp;

/**
 * 海外 绑定邮箱:发送验证码到邮箱，需要登录会话
 */
public class BindEmailSendSessionAbroad extends BillingAbroadHttpSession {
	public BindEmailSendSessionAbroad(String email) {
		DataCache data = DataCache.getInstance();
		String url = String.format("http://%s/json/passport/email/bind/send.post",
									data.hostParams.hostAbroad);
		setAddress(url);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("gameId", data.gameId);
		addBillingPair("email", email);
		buildParamPair();
	}
}
