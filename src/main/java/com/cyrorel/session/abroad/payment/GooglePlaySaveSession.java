/*
 * Builds the Google Play save request from a Purchase. It sends order id, sku, token, payload and
 * signature; unlike consume, it sends no package name.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.google.util.Purchase;

/**
 * Google Play 支付成功之后, 上传交易校验存储
 */
public class GooglePlaySaveSession extends StoreSession {
	public GooglePlaySaveSession(Purchase purchase) {
		super("google/save");
		addBillingPair("orderId", purchase.getOrderId());
		addBillingPair("productId", purchase.getSku());
		addBillingPair("purchaseToken", purchase.getToken());
		addBillingPair("developerPayload", purchase.getDeveloperPayload());
		addBillingPair("signature", purchase.getSignature(), false);
		build();
	}
}
