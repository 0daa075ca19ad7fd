/*
 * Builds the Naver consume request. The order number is taken from the purchase's developer
 * payload, along with its payment id.
 */
package com.cyrorel.session.abroad.payment;

import com.naver.android.appstore.iap.Purchase;

/**
 * Naver 消耗成功之后, 上传消耗信息
 */
public class NaverConsumeSession extends StoreSession {
	public NaverConsumeSession(Purchase purchase) {
		super("naver/consume");
		addBillingPair("orderNo", purchase.getDeveloperPayload());
		addBillingPair("paymentId", purchase.getPaymentId());
		build();
	}
}
