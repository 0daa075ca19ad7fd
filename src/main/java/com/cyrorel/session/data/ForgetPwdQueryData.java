/*
 * Merges the results of the email and mobile forgot-password queries into one holder. Each setter
 * copies the bind flag and the value from its own response type. Fields stay false or null until
 * the matching setter has been called.
 */
package com.cyrorel.session.data;

import com.cyrorel.session.response.ForgetPwdQueryEmailResponse;
import com.cyrorel.session.response.ForgetPwdQueryMobileResponse;

public class ForgetPwdQueryData {
	private boolean isBindEmail;
	private String email;
	private boolean isBindMoblie;
	private String mobile;
	/**
	 * The response is dereferenced at once, so passing null throws a NullPointerException.
	 */
	public void setEmailResponse(ForgetPwdQueryEmailResponse response) {
		isBindEmail = response.isBind();
		email = response.getEmail();
	}
	public void setMobileResponse(ForgetPwdQueryMobileResponse response) {
		isBindMoblie = response.isBind();
		mobile = response.getMobile();
	}
	public boolean isBindEmail() {
		return isBindEmail;
	}
	public String getEmail() {
		return email;
	}
	public boolean isBindMoblie() {
		return isBindMoblie;
	}
	public String getMobile() {
		return mobile;
	}
}
