/*
 * Creates a GoodGame order through CardOrderSession with payment id 117.
 */
package com.cyrorel.session.abroad.payment;

/**
 * GoodGame 从海外获取订单请求
 */
public class GoodGameOrderSession extends CardOrderSession {
	public GoodGameOrderSession() {
		super("117");
	}
}
