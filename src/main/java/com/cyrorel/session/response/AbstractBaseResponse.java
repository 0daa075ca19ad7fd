/*
 * Base for server replies; it holds the numeric code and the message. Subclasses call
 * setResponseJson first and then read their own fields, and most of them treat code 1 as success.
 */
package com.cyrorel.session.response;

import org.json.JSONObject;

/**
 * 服务器返回的 JSON: code 与 message. 子类在构造时调用 setResponseJson 再读自己的字段.
 */
public abstract class AbstractBaseResponse {

	private int code;
	private String message;

	public void setResponseJson(String responseJson) {
		try {
			JSONObject json = new JSONObject(responseJson);
			// optInt and optString give 0 and an empty string when a key is absent.
			code = json.optInt("code");
			message = json.optString("message");
		} catch (Exception e) {
			code = 0;
			message = "";
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
