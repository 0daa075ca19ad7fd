/*
 * Creates a Naver order through CardOrderSession with payment id 112.
 */
package com.cyrorel.session.abroad.payment;

/**
 * Naver 从海外获取订单请求
 */
public class NaverOrderSession extends CardOrderSession {
	public NaverOrderSession() {
		super("112");
	}
}
