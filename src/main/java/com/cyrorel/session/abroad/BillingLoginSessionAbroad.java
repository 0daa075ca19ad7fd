/*
 * Builds the overseas login POST over https. It sends issuer "1", the account, an MD5 hash of the
 * password, the local IP and the game id, then calls buildParamPair.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.BillingUtil;

/**
 * 海外登录, 成功后返回 sessionId
 */
public class BillingLoginSessionAbroad extends BillingAbroadHttpSession {

	public BillingLoginSessionAbroad(String username, String password) {
		DataCache data = DataCache.getInstance();
		// https://<海外host>/v2/json/passport/login.post
		String url = String.format("https://%s/v2/json/passport/login.post",
									data.hostParams.hostAbroad);

		setAddress(url);
		addBillingPair("issuerId", "1");
		addBillingPair("account", username);
		// Only the hash is sent, never the plain password.
		addBillingPair("password", BillingEncode.MD5(password));
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		addBillingPair("gameId", data.gameId, false);//可选参数
		buildParamPair();
	}
}
