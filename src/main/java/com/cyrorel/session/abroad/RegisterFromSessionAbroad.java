/*
 * Builds the overseas registerFrom request for the account that is already current. It sends that
 * account's aid with the game id, the ad data and a note, then calls buildParamPair. buildNote
 * works exactly as in the other overseas register sessions.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 海外 registerFrom 注册请求
 */
public class RegisterFromSessionAbroad extends BillingAbroadHttpSession {
	public RegisterFromSessionAbroad() {
		DataCache data = DataCache.getInstance();
		// http://<海外host>/json/passport/registerFrom.post
		String url = String.format("http://%s/json/passport/registerFrom.post",
									data.hostParams.hostAbroad);
		
		setAddress(url);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("gameId", data.gameId);
		addBillingPair("adData", data.importParams.adId);
		// Here note may be null when no channelId is set. It goes through the two-argument
		// addBillingPair, not the false-flagged form that the other register sessions use for it.
		addBillingPair("note", buildNote());
		buildParamPair();
	}

	/** 构造字段note值 */
	private String buildNote() {
		DataCache data = DataCache.getInstance();
		//渠道需由游戏写入extra字典中，字段名为 channelId
		String channel = null;
		if (null != data.importParams.extra) {
			channel = data.importParams.extra.getString("channelId");
		}
		// A missing extra map and a missing channelId both end here with null.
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
