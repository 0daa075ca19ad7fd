/*
 * Parses the reply to the mobile-binding query.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询是否绑定手机的返回: bind 为 "1" 时带 mobile
 */
public class ForgetPwdQueryMobileResponse extends AbstractBaseResponse {

	private boolean isBind;
	private String mobile;

	public ForgetPwdQueryMobileResponse(String responseJson) {
		setResponseJson(responseJson);
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseJson);
				if (json.has("bind")) {
					// True only for the string "1"; "0" or a missing key leaves false.
					isBind = json.getString("bind").equals("1");
				}
				// Read even when bind is false, so check isBind before using the number.
				if (json.has("mobile")) {
					mobile = json.getString("mobile");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isBind() {
		return isBind;
	}

	public String getMobile() {
		return mobile;
	}
}
