/*
 * Parses a trial registration reply. It reads account, password and aid only when the code is 1.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试玩(随机)注册返回: 成功时带 account, password, aid
 */
public class RegisterRandomResponse extends AbstractBaseResponse {

	private String account;
	private String pwd;
	private String aid;

	public RegisterRandomResponse(String responseJson) {
		setResponseJson(responseJson);
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseJson);
				// Each key is checked on its own, so a missing one leaves just that field null.
				if (json.has("account")) {
					account = json.getString("account");
				}
				if (json.has("password")) {
					// The reply's "password" key is stored as pwd.
					pwd = json.getString("password");
				}
				if (json.has("aid")) {
					aid = json.getString("aid");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAccount() {
		return account;
	}

	public String getPwd() {
		return pwd;
	}

	public String getAid() {
		return aid;
	}
}
