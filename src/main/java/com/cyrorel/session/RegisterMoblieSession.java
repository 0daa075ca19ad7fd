/*
 * Builds a mobile registration request over HTTPS to the register host. It carries an SMS code
 * along with the same user fields and extParams as RegisterCommonSession. Unlike that class, it
 * does not override buildParamPair or buildVerifyStr, so the versions inherited from
 * BillingRegisterArrayHttpSession are used. The game id comes from DataCache unless one is given.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingRegisterArrayHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.util.BillingUtil;

public class RegisterMoblieSession extends BillingRegisterArrayHttpSession {
	public RegisterMoblieSession(String code,String username, String pwd) {
		super();
		String gid = DataCache.getInstance().gameId;
		init(code,username,pwd,gid);
	}
	public RegisterMoblieSession(String code,String username, String pwd,String gid) {
		super();
		init(code,username,pwd,gid);
	}
	
	private void init(String code,String username, String pwd,String gid) {
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostRegister;
		String address = String.format(
				"https://%s/ws/register.do?method=sdoMobileRegisterPassport", 
				hostName);
		this.setAddress(address);
		// smsCode is added with addParam rather than addBillingPair, so it goes straight into the
		// parameters and skips the billing pair list.
		addParam("smsCode", code);
		addBillingPair("userName", BillingEncode.enCode(username, "GBK"));//GBK
		addBillingPair("pwd", pwd);
		addBillingPair("email", "user@mail.example");
		addBillingPair("gid", gid);
		addBillingPair("rid", "0");
		addBillingPair("sid", "0");
		addBillingPair("ip", "0.0.0.0");
		addBillingPair("pid", "7");
		addBillingPair("spreaderId", "0");
		// extParams is added last, in the same order as in RegisterCommonSession.
		addBillingPair("extParams", buildExtra());
		buildParamPair();
	}
	//JSON:{returnType:json}
		private String buildExtra(){
			// Produces the same text as RegisterCommonSession's builder: the JSON: prefix and an
			// object with returnType and regFromType, plus regFromTypeValue only when extra holds
			// channelId.
			StringBuilder sb = new StringBuilder();
			sb.append("JSON:{\"returnType\":\"json\",\"regFromType\":\"SJ\"");
			DataCache dataCache = DataCache.getInstance();
			// The four parts are joined with '|' in the order channel id, app version, device id,
			// provider name.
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
	public BillingSecurity getSecurity() {
		DataCache dataCache = DataCache.getInstance();
		if(dataCache.isSandbox){
			return BillingSecurity.securitySandbox2;
		}else{
			return BillingSecurity.security;
		}
	}
}
