/*
 * Builds the ONE store consume request. The order number comes from the caller's argument, not
 * from order().
 */
package com.cyrorel.session.abroad.payment;

/**
 * ONE store 商品使用之后, 上传消耗信息
 */
public class OneStoreConsumeSession extends StoreSession {
	public OneStoreConsumeSession(String appId, String order, String txid, String signdata) {
		super("onestore/consume");
		addBillingPair("appId", appId);
		addBillingPair("orderNo", order);
		addBillingPair("txid", txid);
		addBillingPair("signdata", signdata, false);
		build();
	}
}
