/*
 * Packs all billing pairs into one hand-built JSON string, "dataInfo". It puts the credentials and
 * an MD5 check of that string into a second JSON string, "securityInfo". buildParamPair adds both
 * as form parameters.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingDataInfoHttpSession extends BillingHttpSession {

	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		String dataInfo = buildDataInfo(getBillingPairList());
		addParam("dataInfo", dataInfo);
		String securityInfo = bulidSecurityInfo(security, dataInfo);
		addParam("securityInfo", securityInfo);
	}

	/**
	 * Flattens the pairs into an alternating name, value list for bulidJson, keeping their order.
	 */
	protected String buildDataInfo(List<HttpPair> billingPairList) {
		List<String> list = new ArrayList<String>();
		for (HttpPair httpPair : billingPairList) {
			list.add(httpPair.getName());
			list.add(httpPair.getValue());
		}
		String dataInfo = bulidJson(list);
		return dataInfo;
	}

	protected String bulidSecurityInfo(BillingSecurity security, String dataInfo) {
		StringBuilder sb = new StringBuilder();
		// Hashes the exact dataInfo text, so its key order and formatting feed the digest. With no
		// pairs, dataInfo is "" and the digest covers only the credentials, "json" and the seed.
		sb.append(security.accessId).append(security.accessPasswd).append(security.accessType).append(dataInfo)
				.append(JSON).append(security.seed);
		String verifyStr = sb.toString();
		verifyStr = BillingEncode.MD5(verifyStr);

		List<String> list = new ArrayList<String>();
		list.add("accessId");
		list.add(security.accessId);
		list.add("accessPasswd");
		list.add(security.accessPasswd);
		list.add("accessType");
		list.add(security.accessType);
		list.add("returnType");
		list.add(JSON);
		list.add("verifyStr");
		list.add(verifyStr);
		// Gives
		// {"accessId":"…","accessPasswd":"…","accessType":"…","returnType":"json","verifyStr":"<md5>"}
		// in this key order.
		String securityInfo = bulidJson(list);
		return securityInfo;
	}

	/**
	 * 手动拼接json节点对，key保持列表中的顺序
	 */
	protected String bulidJson(List<String> paramsList) {
		// A null or empty list yields "", not "{}".
		if (paramsList == null || paramsList.size() == 0) {
			return "";
		}
		StringBuilder json = new StringBuilder();
		json.append("{");
		// Expects alternating keys and values; an odd-length list throws IndexOutOfBoundsException
		// on the last get.
		for (int i = 0; i < paramsList.size(); i = i + 2) {
			String key = paramsList.get(i);
			String value = paramsList.get(i + 1);
			if (i != 0) {
				json.append(",");
			}
			// Every value is written as a quoted string: ["a","1","b","2"] becomes
			// {"a":"1","b":"2"}.
			json.append("\"").append(key).append("\":").append("\"").append(value).append("\"");
		}
		json.append("}");
		return json.toString();
	}
}
