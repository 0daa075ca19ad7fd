/*
 * Holds one record of public fields with a getter and a setter for each. The JSON constructor
 * fills only S_RECOMMENDED. The no-argument constructor leaves every field null for the setters to
 * fill.
 */
package com.cyrorel.session.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveData {
	public String	S_RECOMMENDED;
	public String	S_STATE;
	public String	name;
	public String	phone;
	public String	getS_RECOMMENDED() {
		return S_RECOMMENDED;
	}
	public void setS_RECOMMENDED(String s_RECOMMENDED) {
		S_RECOMMENDED = s_RECOMMENDED;
	}
	public String getS_STATE() {
		return S_STATE;
	}
	public void setS_STATE(String s_STATE) {
		S_STATE = s_STATE;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	/**
	 * Unlike the other fields, sortLetters is private and can only be reached through its
	 * accessors.
	 */
	private String sortLetters;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public Boolean getIsSent() {
		return isSent;
	}
	public void setIsSent(Boolean isSent) {
		this.isSent = isSent;
	}
	public Boolean getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(Boolean isCheck) {
		this.isCheck = isCheck;
	}
	/**
	 * These are Boolean wrappers, so they are null until set. Unboxing getIsSent() or getIsCheck()
	 * into a boolean before then throws a NullPointerException.
	 */
	public Boolean isSent;
	public Boolean isCheck;

	public ReceiveData() {
	}
	public ReceiveData(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The has check means a missing key leaves S_RECOMMENDED null instead of throwing.
			if (jsonObject.has("S_RECOMMENDED")) {
				this.S_RECOMMENDED = jsonObject.getString("S_RECOMMENDED");
			}
		} catch (JSONException e) {
			// Malformed JSON is only printed. The constructor still returns, with every field
			// null.
			e.printStackTrace();
		}
	}
}
