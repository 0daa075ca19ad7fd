/*
 * Creates a MOL pin-card order through CardOrderSession with payment id 116.
 */
package com.cyrorel.session.abroad.payment;

/**
 * MOL 点卡 从海外获取订单请求
 */
public class MolOrderPinSession extends CardOrderSession {
	public MolOrderPinSession() {
		super("116");
	}
}
