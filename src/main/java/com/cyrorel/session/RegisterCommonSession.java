/*
 * Builds a registration request over HTTPS to the register host for a user name and password,
 * using DataCache's game id unless one is given. init adds the user fields, several fixed values
 * and an extParams string, then builds the parameters. The class overrides both buildParamPair and
 * buildVerifyStr: the access id, password and type are sent as plain parameters outside the
 * billing pair list, and the verify string is an MD5 over those three values, every billing pair
 * value in order, and the seed.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingRegisterArrayHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.HttpPair;
import com.cyrorel.util.BillingUtil;

import java.util.List;

public class RegisterCommonSession extends BillingRegisterArrayHttpSession {
	public RegisterCommonSession(String username, String pwd) {
		super();
		String gid = DataCache.getInstance().gameId;
		init(username,pwd,gid);
	}
	public RegisterCommonSession(String username, String pwd,String gid) {
		super();
		init(username,pwd,gid);
	}
	private void init(String username, String pwd,String gid) {
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostRegister;
		String address = String.format(
				"https://%s/ws/register.do?method=sdoRegisterPassport", 
				hostName);
		this.setAddress(address);
		
		// The user name is encoded as GBK through BillingEncode before it is added.
		addBillingPair("userName", BillingEncode.enCode(username, "GBK"));
		addBillingPair("pwd", pwd);
		addBillingPair("email", "user@mail.example");
		addBillingPair("gid", gid);
		addBillingPair("rid", "0");
		addBillingPair("sid", "0");
		addBillingPair("ip", "0.0.0.0");
		addBillingPair("pid", "7");
		addBillingPair("spreaderId", "0");
		
		// extParams is the last pair in the list, so it is also the last value hashed before the
		// seed.
		addBillingPair("extParams", buildExtra());
		
		buildParamPair();
	}
	
	//JSON:{returnType:json}
	private String buildExtra(){
		// The result is the JSON: prefix followed by an object; with no channelId it ends right
		// after regFromType with a closing brace.
		StringBuilder sb = new StringBuilder();
		sb.append("JSON:{\"returnType\":\"json\",\"regFromType\":\"SJ\"");
		DataCache dataCache = DataCache.getInstance();
		// Only when extra holds channelId is regFromTypeValue added, joining channel id, app
		// version, device id and provider name with '|', each inserted as is.
		if(dataCache.importParams.extra != null&&dataCache.importParams.extra.containsKey("channelId")){
			String channelId = dataCache.importParams.extra.getString("channelId");
			String appVersion = BillingUtil.getAppVersion();
			String deviceId = BillingUtil.getDeviceID();
			String providersName = BillingUtil.getProviderName();
			
			sb.append(",\"regFromTypeValue\":\"");
			sb.append(channelId);
			sb.append("|");
			sb.append(appVersion);
			sb.append("|");
			sb.append(deviceId);
			sb.append("|");
			sb.append(providersName);
			sb.append("\"");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void buildParamPair() {
		// Fetched once so that the sent credentials and the verify string come from the same set.
		BillingSecurity security = getSecurity();
		// These three go in as plain parameters rather than billing pairs, so the verify string is
		// the only place they enter the hash.
		addParam("accessId", security.accessId);
		addParam("accessPasswd", security.accessPasswd);
		addParam("accessType", security.accessType);
		for (HttpPair httpPair : getBillingPairList()) {
			this.addParam(httpPair.getName(), httpPair.getValue());
		}
		this.addParam("sVerifyStr", this.buildVerifyStr(security, getBillingPairList()));
	}
	
	@Override
	protected String buildVerifyStr(BillingSecurity security, List<HttpPair> httpPairs) {
		// The order is fixed: access id, access password, access type, each pair value in
		// insertion order, then the seed. Pair names are not included, so reordering the
		// addBillingPair calls changes the hash.
		StringBuilder sb = new StringBuilder();
		sb.append(security.accessId);
		sb.append(security.accessPasswd);
		sb.append(security.accessType);
		
		for (HttpPair httpPair : httpPairs) {
			sb.append(httpPair.getValue());
		}
		
		sb.append(security.seed);
		String md5 = BillingEncode.MD5(sb.toString());
		return md5;
	}
	
	@Override
	public BillingSecurity getSecurity() {
		DataCache dataCache = DataCache.getInstance();
		if(dataCache.isSandbox){
			return BillingSecurity.securitySandbox2;
		}else{
			return BillingSecurity.security;
		}
	}

}
