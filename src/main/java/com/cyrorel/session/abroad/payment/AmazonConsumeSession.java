/*
 * Builds the Amazon consume request from the current order number, the receipt id and the user id.
 */
package com.cyrorel.session.abroad.payment;

/**
 * Amazon 发放之后, 上传消耗信息
 */
public class AmazonConsumeSession extends StoreSession {
	public AmazonConsumeSession(String receiptId, String userId) {
		super("amazon/consume");
		addBillingPair("orderNo", order());
		addBillingPair("receiptId", receiptId);
		addBillingPair("userId", userId);
		build();
	}
}
