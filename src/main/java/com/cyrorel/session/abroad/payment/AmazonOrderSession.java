/*
 * Creates an Amazon order through CardOrderSession with payment id 111.
 */
package com.cyrorel.session.abroad.payment;

/**
 * Amazon 从海外获取订单请求
 */
public class AmazonOrderSession extends CardOrderSession {
	public AmazonOrderSession() {
		super("111");
	}
}
