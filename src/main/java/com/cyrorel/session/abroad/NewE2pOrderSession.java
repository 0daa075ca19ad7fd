/*
 * Builds the overseas request that creates a point-card order with paymentId 118. The constructor
 * reads the shared DataCache and the current account, sets the create-order address on the
 * overseas host, and adds the order fields. It calls buildParamPair only after every pair has been
 * added.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 新版e2p从海外获取订单请求
 */
public class NewE2pOrderSession extends BillingAbroadHttpSession {
	public NewE2pOrderSession() {
		DataCache data = DataCache.getInstance();
		// http://<海外host>/json/payment/points/order/card/create.post
		String url = String.format("http://%s/json/payment/points/order/card/create.post",
									data.hostParams.hostAbroad);
		
		setAddress(url);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", data.serverId);
		// This paymentId is the only field that differs from MyCardOrderSession, which posts to
		// the same URL with 114.
		addBillingPair("paymentId", "118");
		addBillingPair("cardCode", data.importParams.productId);
		addBillingPair("number", "1");//点卡数量为1
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		
		buildParamPair();
	}
}
