/*
 * Builds the overseas create-order request shared by every payment method; subclasses pass only
 * their payment id. It sends the current aid, the server id, the product id as the card code, a
 * count of 1 and the local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 从海外获取订单请求, 各支付方式只有 paymentId 不同
 */
class CardOrderSession extends BillingAbroadHttpSession {
	CardOrderSession(String paymentId) {
		DataCache data = DataCache.getInstance();
		// http://<海外host>/json/payment/points/order/card/create.post
		String url = String.format("http://%s/json/payment/points/order/card/create.post",
									data.hostParams.hostAbroad);

		setAddress(url);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", data.serverId);
		addBillingPair("paymentId", paymentId);
		// The product comes from importParams, so it must be set before the order session is
		// built.
		addBillingPair("cardCode", data.importParams.productId);
		addBillingPair("number", "1");//点卡数量为1
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}
}
