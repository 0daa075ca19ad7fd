/*
 * Builds the MyCard consume request from the current order number alone.
 */
package com.cyrorel.session.abroad.payment;

/**
 * MyCard 付款成功之后, 请求服务器确认并消耗当前订单
 */
public class MyCardConsumeSession extends StoreSession {
	public MyCardConsumeSession() {
		super("mycard/consume");
		addBillingPair("orderNo", order());
		build();
	}
}
