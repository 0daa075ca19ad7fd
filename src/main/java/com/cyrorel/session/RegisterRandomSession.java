/*
 * Builds a signed random passport registration request to the register host for a game id, which
 * comes from DataCache unless one is given. init adds the game id, fixed ip, pid and maxnum values
 * and an ext string, then builds the parameters. Unlike the other registration builders, this ext
 * string has no JSON: prefix, and each of its quotes is preceded by a backslash.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.util.BillingUtil;

public class RegisterRandomSession extends BillingDataInfoHttpSession {
	
	public RegisterRandomSession() {
		super();
		String gid = DataCache.getInstance().gameId;
		init(gid);
	}
	
	public RegisterRandomSession( String gid) {
		super();
		init(gid);
	}
	
	private void init(String gid) {
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostRegister;
		String address = String.format(
				"https://%s/fbi/ws/randompassport/register.do", 
				hostName);
		this.setAddress(address);
		addBillingPair("gid", gid);
		addBillingPair("ip", "0.0.0.0");
		addBillingPair("pid", "7");
		addBillingPair("maxnum", "3");
		addBillingPair("ext", buildExtra());
		buildParamPair();
	}
	// ext JSON with backslash-escaped quotes
	private String buildExtra(){
		StringBuilder sb = new StringBuilder();
		// In Java source each \\\" yields a backslash followed by a quote, so the sent text begins
		// {\"regFromType\":\"SJ\".
		sb.append("{\\\"regFromType\\\":\\\"SJ\\\"");
		DataCache dataCache = DataCache.getInstance();
		// regFromTypeValue is appended only when extra holds channelId, with the four values
		// joined by '|'.
		if(dataCache.importParams.extra != null&&dataCache.importParams.extra.containsKey("channelId")){
			String channelId = dataCache.importParams.extra.getString("channelId");
			String appVersion = BillingUtil.getAppVersion();
			String deviceId = BillingUtil.getDeviceID();
			String providersName = BillingUtil.getProviderName();
			
			sb.append(",\\\"regFromTypeValue\\\":\\\"");
			sb.append(channelId);
			sb.append("|");
			sb.append(appVersion);
			sb.append("|");
			sb.append(deviceId);
			sb.append("|");
			sb.append(providersName);
			sb.append("\\\"");
		}
		// The object is closed in both branches.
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
