/*
 * Parses the suggested-name reply. The account is kept only when the code is 1 and the key is
 * present; otherwise it is null.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建议账号名返回: 成功时带 account
 */
public class RegisterSquenceResponse extends AbstractBaseResponse {

	private String account;

	public RegisterSquenceResponse(String responseJson) {
		setResponseJson(responseJson);
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseJson);
				if (json.has("account")) {
					account = json.getString("account");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAccount() {
		return account;
	}
}
