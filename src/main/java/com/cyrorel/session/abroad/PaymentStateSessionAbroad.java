/*
 * Builds the query that lists the payment methods open to this game. It sends the game id and the
 * billing version name, with no account data.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

/**
 * 海外支付方式查询: 按游戏与计费版本列出可用的支付方式
 */
public class PaymentStateSessionAbroad extends BillingAbroadHttpSession {
	public PaymentStateSessionAbroad() {
		DataCache data = DataCache.getInstance();
		// http://<海外host>/json/payment/platform/list.post
		setAddress(String.format("http://%s/json/payment/platform/list.post", data.hostParams.hostAbroad));
		addBillingPair("gameId", data.gameId);
		// name() sends the enum constant's declared name, not a display string.
		addBillingPair("version", data.billingVersion.name());
		buildParamPair();
	}
}
