/*
 * Builds the Amazon save request from the current order number, the receipt id and the user id.
 */
package com.cyrorel.session.abroad.payment;

/**
 * Amazon 购买成功之后, 上传收据校验存储
 */
public class AmazonSaveSession extends StoreSession {
	public AmazonSaveSession(String receiptId, String userId) {
		super("amazon/save");
		addBillingPair("orderNo", order());
		addBillingPair("receiptId", receiptId);
		addBillingPair("userId", userId);
		build();
	}
}
