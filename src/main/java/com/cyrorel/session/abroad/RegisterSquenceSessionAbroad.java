/*
 * Builds the random-register request with isreg "0", to get a suggested account name. It sends
 * issuer "1", the local IP and the game id.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 海外建议账号名: 随机注册接口 isreg=0 只返回一个可用账号名, 不注册
 */
public class RegisterSquenceSessionAbroad extends BillingAbroadHttpSession {

	public RegisterSquenceSessionAbroad() {
		DataCache data = DataCache.getInstance();
		// http://<海外host>/v2/json/passport/register/random.post
		String url = String.format("http://%s/v2/json/passport/register/random.post",
									data.hostParams.hostAbroad);

		setAddress(url);
		addBillingPair("issuerId", "1");
		addBillingPair("isreg", "0");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		addBillingPair("gameId", data.gameId);
		buildParamPair();
	}
}
