/*
 * Builds the overseas request for random registration, so no account name or password is passed
 * in. The constructor adds fixed flags, including passwdLength 8, the client IP and the game id.
 * It then adds a regionId chosen by the billing version, plus optional ad data and a note, and
 * calls buildParamPair last.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class RegisterRandomSessionAbroad extends BillingAbroadHttpSession {	

	public RegisterRandomSessionAbroad() {
		DataCache data = DataCache.getInstance();
		// https://<海外host>/v2/json/passport/register/random.post
		String url = String.format("https://%s/v2/json/passport/register/random.post",
									data.hostParams.hostAbroad);
		
		setAddress(url);
		addBillingPair("issuerId", "1");
		addBillingPair("isreg", "1");
		// This is sent as the string "8", the length of password to request.
		addBillingPair("passwdLength", "8");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		addBillingPair("gameId", data.gameId);
		// The mapping matches RegisterCommonSessionAbroad: versions 1 and MORE_PAYMENT map to "1",
		// JAPAN maps to "2", and KOREA, NAVER and ONE_STORE map to "9". Any other version sends no
		// regionId.
		switch (data.billingVersion) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_MORE_PAYMENT:
			addBillingPair("regionId", "1");
			break;
		case BUTTERFLY_GOOGLE_JAPAN:
			addBillingPair("regionId", "2");
			break;
		case GOOGLE_KOREA:
		case NAVER:
		case ONE_STORE:
			addBillingPair("regionId", "9");
			break;
		default:
			break;
		}
		// Both optional pairs use the false-flagged form, so a null adId or a null note goes
		// through the optional path.
		addBillingPair("adData", data.importParams.adId, false);//非必须字段
		addBillingPair("note", buildNote(), false);//非必须字段
		buildParamPair();
	}
	
	/** 构造非必须字段note值 */
	private String buildNote() {
		DataCache data = DataCache.getInstance();
		//渠道需由游戏写入extra字典中，字段名为 channelId
		String channel = null;
		if (null != data.importParams.extra) {
			channel = data.importParams.extra.getString("channelId");
		}
		// With no channelId, the method returns null before the three BillingUtil lookups run.
		if (channel == null) {
			return null;
		}
		
		String version = BillingUtil.getAppVersion();//app版本号
		String deviceID = BillingUtil.getDeviceID();
		String sim = BillingUtil.getProviderName();
		//格式为 <渠道性能分析ID>|<游戏客户端版本号>|<设备码>|<运营商编码>
		StringBuilder builder = new StringBuilder();
		builder.append(channel);//渠道性能分析ID
		builder.append("|");
		builder.append(version);//游戏客户端版本号
		builder.append("|");
		builder.append(deviceID);//设备码
		builder.append("|");
		builder.append(sim);//运营商编码
		return builder.toString();
	}
	
}
