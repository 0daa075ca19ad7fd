/*
 * Creates a Google Play order through CardOrderSession with payment id 110.
 */
package com.cyrorel.session.abroad.payment;

/**
 * Google Play 从海外获取订单请求
 */
public class GooglePlayOrderSession extends CardOrderSession {
	public GooglePlayOrderSession() {
		super("110");
	}
}
