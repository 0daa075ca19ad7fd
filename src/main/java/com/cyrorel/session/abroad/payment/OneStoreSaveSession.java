/*
 * Builds the ONE store save request from the app id, the current order number, the txid and the
 * signed data.
 */
package com.cyrorel.session.abroad.payment;

/**
 * ONE store 支付成功之后, 上传交易号与收据校验存储
 */
public class OneStoreSaveSession extends StoreSession {
	public OneStoreSaveSession(String appId, String txid, String signdata) {
		super("onestore/save");
		addBillingPair("appId", appId);
		addBillingPair("orderNo", order());
		addBillingPair("txid", txid);
		addBillingPair("signdata", signdata, false);
		build();
	}
}
