/*
 * Builds a billing request whose parameters travel as one JSON string, signed with the app id and
 * key that DataCache's sandbox flag selects. Callers add pairs and then call buildParamPair, which
 * serializes every pair plus an MD5 signature into the single "params" parameter.
 */
package com.cyrorel.net;

import com.cyrorel.data.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillingAbroadHttpSession extends HttpSession {

	private List<HttpPair> billingPairList = new ArrayList<HttpPair>();

	private List<HttpPair> signPairList = new ArrayList<HttpPair>();

	public BillingAbroadHttpSession() {
		if (DataCache.getInstance().isSandbox) {
			addHeader("H_APPID", BillingSecurityAbroad.securitySandbox.appId);
		} else {
			addHeader("H_APPID", BillingSecurityAbroad.security.appId);
		}
	}
	
	/**
	 * Defaults to a signed pair.
	 */
	public void addBillingPair(String key, String value) {
		addBillingPair(key, value, true);
	}

	public void addBillingPair(String key, String value, boolean isSign) {
		// A null key or value is dropped from both lists.
		if (key == null || value == null) {
			return;
		}
		HttpPair pair = new HttpPair(key, value);
		billingPairList.add(pair);
		if (isSign) {
			signPairList.add(pair);
		}
	}

	public void buildParamPair() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put replaces an existing key, so a repeated name keeps its last value
			// here, while buildSignature still hashes every signed value.
			for (HttpPair httpPair : billingPairList) {
				json.put(httpPair.getName(), httpPair.getValue());
			}
			json.put("signature", buildSignature());
		} catch (Exception e) {}
		addParam("params", json.toString());
	}

	private String buildSignature() {
		StringBuilder tempStr = new StringBuilder();
		if (DataCache.getInstance().isSandbox) {
			tempStr.append(BillingSecurityAbroad.securitySandbox.appId);
		} else {
			tempStr.append(BillingSecurityAbroad.security.appId);
		}
		// Only values are hashed, in the order added: app id A, values 7 and 100, and key K give
		// the MD5 of "A7100K".
		for (HttpPair httpPair : signPairList) {
			tempStr.append(httpPair.getValue());
		}
		if (DataCache.getInstance().isSandbox) {
			tempStr.append(BillingSecurityAbroad.securitySandbox.appKey);
		} else {
			tempStr.append(BillingSecurityAbroad.security.appKey);
		}
		String sign = tempStr.toString();
		sign = BillingEncode.MD5(sign);
		return sign;
	}
}
