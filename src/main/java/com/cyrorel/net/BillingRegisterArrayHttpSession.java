/*
 * Same layout as BillingArrayHttpSession but without the returnType parameter: the credentials,
 * then each billing pair, then sVerifyStr.
 */
package com.cyrorel.net;

import java.util.List;

public abstract class BillingRegisterArrayHttpSession extends BillingHttpSession {

	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		addParam("accessId", security.accessId);
		addParam("accessPasswd", security.accessPasswd);
		addParam("accessType", security.accessType);
		for (HttpPair httpPair : getBillingPairList()) {
			addParam(httpPair.getName(), httpPair.getValue());
		}
		addParam("sVerifyStr", buildVerifyStr(security, getBillingPairList()));
	}

	/**
	 * The MD5 of accessId, accessPasswd, accessType, the pair values in order and the seed, with
	 * no "json". Id I, password P, type 1, values 5 and x, and seed S give the MD5 of "IP15xS".
	 */
	protected String buildVerifyStr(BillingSecurity security, List<HttpPair> billingPairList) {
		StringBuilder sb = new StringBuilder();
		sb.append(security.accessId);
		sb.append(security.accessPasswd);
		sb.append(security.accessType);
		for (HttpPair httpPair : billingPairList) {
			sb.append(httpPair.getValue());
		}
		sb.append(security.seed);
		String verifyStr = sb.toString();
		verifyStr = BillingEncode.MD5(verifyStr);
		return verifyStr;
	}
}
