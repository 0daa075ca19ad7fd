/*
 * Sends accessId, accessType and each billing pair as parameters, plus a "sign" computed over the
 * pairs sorted by name.
 */
package com.cyrorel.net;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class BillingTreeArrayHttpSession extends BillingHttpSession {

	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		addParam("accessId", security.accessId);
		addParam("accessType", security.accessType);
		for (HttpPair httpPair : getBillingPairList()) {
			addParam(httpPair.getName(), httpPair.getValue());
		}
		addParam("sign", buildSign(security, getBillingPairList()));
	}

	/**
	 * TreeMap sorts names in String order and keeps the last value of a repeated name. Each name
	 * is followed by its value, then the seed is appended: pairs b=2 and a=1 with seed S give the
	 * MD5 of "a1b2S". Of the credentials, only the seed is in the hash.
	 */
	protected String buildSign(BillingSecurity security, List<HttpPair> billingPairList) {
		StringBuilder sb = new StringBuilder();
		Map<String, String> map = new TreeMap<String, String>();
		for (HttpPair httpPair : billingPairList) {
			map.put(httpPair.getName(), httpPair.getValue());
		}
		for (String key : map.keySet()) {
			sb.append(key);
			sb.append(map.get(key));
		}
		
		sb.append(security.seed);
		String verifyStr = sb.toString();
		verifyStr = BillingEncode.MD5(verifyStr);
		return verifyStr;
	}
}
