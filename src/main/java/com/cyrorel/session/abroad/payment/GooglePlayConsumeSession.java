/*
 * Builds the Google Play consume request from a Purchase. It sends its order id, package, sku as
 * productId, token and developer payload, not StoreSession's order().
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.google.util.Purchase;

/**
 * Google Play 消耗成功之后, 上传消耗信息
 */
public class GooglePlayConsumeSession extends StoreSession {
	public GooglePlayConsumeSession(Purchase purchase) {
		super("google/consume");
		addBillingPair("orderId", purchase.getOrderId());
		addBillingPair("packageName", purchase.getPackageName());
		addBillingPair("productId", purchase.getSku());
		addBillingPair("purchaseToken", purchase.getToken());
		addBillingPair("developerPayload", purchase.getDeveloperPayload());
		build();
	}
}
