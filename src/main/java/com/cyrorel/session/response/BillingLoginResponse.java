/*
 * Parses a login reply. The sessionId is kept only when the code is 1 and the key is present;
 * otherwise getSessionId returns null.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回: 成功时带 sessionId
 */
public class BillingLoginResponse extends AbstractBaseResponse {

	private String sessionId;

	public BillingLoginResponse(String responseJson) {
		setResponseJson(responseJson);
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseJson);
				if (json.has("sessionId")) {
					sessionId = json.getString("sessionId");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSessionId() {
		return sessionId;
	}
}
