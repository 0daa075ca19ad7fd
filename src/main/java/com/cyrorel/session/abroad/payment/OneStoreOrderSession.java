/*
 * Creates a ONE store order through CardOrderSession with payment id 113.
 */
package com.cyrorel.session.abroad.payment;

/**
 * ONE store 从海外获取订单请求
 */
public class OneStoreOrderSession extends CardOrderSession {
	public OneStoreOrderSession() {
		super("113");
	}
}
