/*
 * Builds the password reset that uses an emailed code. It sends the account, the code and an MD5
 * hash of the new password over https, with no session needed.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;

/**
 * 海外找回密码: 用邮箱验证码重设密码
 */
public class ForgetPwdResetEmailSessionAbroad extends BillingAbroadHttpSession {

	public ForgetPwdResetEmailSessionAbroad(String account, String code, String newPassword) {
		// https://<海外host>/json/passport/password/email/reset.post
		String url = String.format("https://%s/json/passport/password/email/reset.post",
									DataCache.getInstance().hostParams.hostAbroad);

		setAddress(url);
		addBillingPair("account", account);
		addBillingPair("code", code);
		// The new password is hashed here, so callers pass plain text.
		addBillingPair("password", BillingEncode.MD5(newPassword));
		buildParamPair();
	}
}
