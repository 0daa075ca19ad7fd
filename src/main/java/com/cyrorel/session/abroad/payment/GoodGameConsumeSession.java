/*
 * Builds the GoodGame consume request from the current order number and the wallet's transaction
 * id. Response reads only code and message.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.session.response.AbstractBaseResponse;

/**
 * GoodGame 钱包付款成功之后, 以交易号请求服务器消耗当前订单
 */
public class GoodGameConsumeSession extends StoreSession {
	public GoodGameConsumeSession(String transactionId) {
		super("goodgame/consume");
		addBillingPair("orderNo", order());
		addBillingPair("transactionId", transactionId);
		build();
	}

	public static class Response extends AbstractBaseResponse {
		public Response(String responseJson) {
			setResponseJson(responseJson);
		}
	}
}
