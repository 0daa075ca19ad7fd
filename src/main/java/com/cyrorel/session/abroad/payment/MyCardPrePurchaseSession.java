/*
 * Builds the MyCard pre-purchase request from the current order number and the imported product
 * id, and reads an authCode from the reply. Response accepts the code only when the reply's code
 * is 1.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyCard 预购: 为当前订单取得交易授权码 (authCode)
 */
public class MyCardPrePurchaseSession extends StoreSession {
	public MyCardPrePurchaseSession() {
		super("mycard/auth");
		addBillingPair("orderNo", order());
		addBillingPair("productId", DataCache.getInstance().importParams.productId);
		build();
	}

	public static class Response extends AbstractBaseResponse {
		private String authCode;

		public Response(String responseJson) {
			setResponseJson(responseJson);
			try {
				if (getCode() == 1) {
					JSONObject json = new JSONObject(responseJson);
					if (json.has("data")) {
						// "data" is read as a string and parsed again, so
						// {"code":1,"data":"{\"authCode\":\"A\"}"} gives "A". If a key is missing,
						// authCode stays null.
						JSONObject dataObj = new JSONObject(json.getString("data"));
						if (dataObj.has("authCode")) {
							authCode = dataObj.getString("authCode");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getAuthCode() {
			return authCode;
		}
	}
}
