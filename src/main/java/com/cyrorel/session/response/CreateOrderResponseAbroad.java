/*
 * Parses an overseas create-order reply for the order number inside "data".
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外创建订单的回应: data 中的 orderNo 为订单号
 */
public class CreateOrderResponseAbroad extends AbstractBaseResponse {
	private String orderNo;

	public CreateOrderResponseAbroad(String responseJson) {
		setResponseJson(responseJson);
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseJson);
				if (json.has("data")) {
					// "data" holds a JSON string that is parsed a second time.
					// {"code":1,"data":"{\"orderNo\":\"N\"}"} gives "N"; any other case leaves
					// null.
					JSONObject dataObj = new JSONObject(json.getString("data"));
					if (dataObj.has("orderNo")) {
						orderNo = dataObj.getString("orderNo");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getOrderNo() {
		return orderNo;
	}
}
