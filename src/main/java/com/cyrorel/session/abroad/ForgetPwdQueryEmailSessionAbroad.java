/*
 * Builds the password-recovery query that asks whether an account has an email bound. It sends
 * only the account name, without sessionId or aid.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

/**
 * 海外找回密码: 查询账号是否绑定邮箱
 */
public class ForgetPwdQueryEmailSessionAbroad extends BillingAbroadHttpSession {

	public ForgetPwdQueryEmailSessionAbroad(String account) {
		// http://<海外host>/json/passport/password/email/query.post
		String url = String.format("http://%s/json/passport/password/email/query.post",
									DataCache.getInstance().hostParams.hostAbroad);

		setAddress(url);
		addBillingPair("account", account);
		buildParamPair();
	}
}
