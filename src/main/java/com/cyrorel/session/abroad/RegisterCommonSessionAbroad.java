/*
 * Builds the overseas registration request for a chosen account name and password. The constructor
 * adds the required pairs, then the optional ones, using the three-argument addBillingPair with
 * false. regionId comes from the billing version, and the note comes from buildNote.
 * buildParamPair is called last, after all pairs are in place.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.BillingUtil;

/**
 * 海外注册方式1
 * 如果设置了自定义账号名，则需要设置可选参数'noverify'的值为1
 */
public class RegisterCommonSessionAbroad extends BillingAbroadHttpSession {
	
	public RegisterCommonSessionAbroad(String username, String password, boolean noverify) {
		DataCache data = DataCache.getInstance();
		// https://<海外host>/v2/json/passport/register.post
		String url = String.format("https://%s/v2/json/passport/register.post",
									data.hostParams.hostAbroad);
		
		setAddress(url);
		addBillingPair("issuerId", "1");
		addBillingPair("account", username);
		// The password is sent only as its MD5 digest, never as plain text.
		addBillingPair("password", BillingEncode.MD5(password));
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		addBillingPair("email", "player@mail.example");//固定的占位邮箱
		if(noverify){
			// noverify is added only when the caller passes true, using the same false-flagged
			// form as the optional fields below.
			addBillingPair("noverify", "1", false);
		}
		//按计费版本设置 regionId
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
		addBillingPair("gameId", data.gameId, false);//可选参数
		addBillingPair("adData", data.importParams.adId, false);//可选参数
		addBillingPair("note", buildNote(), false);//可选参数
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
		// Without a channel there is no note, so none of the device lookups below are made.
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
