/*
 * Builds the overseas query for the current user's information. It uses the aid and the sessionId
 * from login, plus the game id.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingSessionHttpApp;

/**
 * 海外 查询用户信息(绑定的邮箱)，需要登录会话
 */
public class UserInfoSessionAbroad extends BillingAbroadHttpSession {
	public UserInfoSessionAbroad() {
		DataCache data = DataCache.getInstance();
		String url = String.format("http://%s/json/passport/userInfo.post",
									data.hostParams.hostAbroad);
		setAddress(url);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("gameId", data.gameId);
		buildParamPair();
	}
}
