/*
 * Parses the reply to the email-binding query.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询是否绑定邮箱的返回: bind 为 "1" 时带 email
 */
public class ForgetPwdQueryEmailResponse extends AbstractBaseResponse {

	private boolean isBind;
	private String email;

	public ForgetPwdQueryEmailResponse(String responseJson) {
		setResponseJson(responseJson);
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseJson);
				if (json.has("bind")) {
					// True only for the string "1"; "0" or a missing key leaves false.
					isBind = json.getString("bind").equals("1");
				}
				// Read even when bind is false, so callers should check isBind first.
				if (json.has("email")) {
					email = json.getString("email");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isBind() {
		return isBind;
	}

	public String getEmail() {
		return email;
	}
}
