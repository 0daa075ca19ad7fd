package com.cyrorel.session.abroad.payment;

/**
 * MOL 钱包与 Easy2Pay 从海外获取订单请求
 */
public class MolOrderSession extends CardOrderSession {
	public MolOrderSession() {
		super("115");
	}
}
