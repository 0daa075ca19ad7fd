/*
 * Builds the password-recovery request that sends a code to the account's bound email. It needs
 * only the account name and no login session.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

/**
 * 海外找回密码: 向绑定邮箱发送验证码
 */
public class ForgetPwdSendEmailSessionAbroad extends BillingAbroadHttpSession {

	public ForgetPwdSendEmailSessionAbroad(String account) {
		// http://<海外host>/json/passport/password/email/send.post
		String url = String.format("http://%s/json/passport/password/email/send.post",
									DataCache.getInstance().hostParams.hostAbroad);

		setAddress(url);
		addBillingPair("account", account);
		buildParamPair();
	}
}
