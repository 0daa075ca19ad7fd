package com.cyrorel.data;

/**
 * 一些交易需要的參數，存放於此
 * 
 */
public class PaymentParams {
	/**
	 * 遊戲平台名稱
	 */
	public String platformName;
	/**
	 * 遊戲平台編號
	 */
	public int platformId;
	
	/**
	 * 如果有生成訂單，則將訂單回應執行此變數
	 */
	public String orderResponse;
}
