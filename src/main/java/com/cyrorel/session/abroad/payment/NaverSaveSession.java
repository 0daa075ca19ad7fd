/*
 * Builds the Naver save request. It sends the payload as order number, payment id and product
 * code, the original purchase JSON and its signature.
 */
package com.cyrorel.session.abroad.payment;

import com.naver.android.appstore.iap.Purchase;

/**
 * Naver 支付成功之后, 上传交易与签名校验存储
 */
public class NaverSaveSession extends StoreSession {
	public NaverSaveSession(Purchase purchase) {
		super("naver/save");
		addBillingPair("orderNo", purchase.getDeveloperPayload());
		addBillingPair("paymentId", purchase.getPaymentId());
		addBillingPair("productCode", purchase.getProductCode());
		addBillingPair("purchaseData", purchase.getOriginalPurchaseAsJsonText(), false);
		addBillingPair("signature", purchase.getSignature(), false);
		build();
	}
}
