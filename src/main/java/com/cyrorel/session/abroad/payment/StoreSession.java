/*
 * Base for the overseas store save and consume requests. The constructor sets the address from the
 * path and adds aid first. Subclasses add their fields and then call build(), which appends the
 * client IP and builds the pairs.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 海外商店支付的保存/消耗请求: http://<海外host>/json/payment/<path>.post
 * 子类在 aid 之后加入各自的字段, 最后调用 build()
 */
class StoreSession extends BillingAbroadHttpSession {
	StoreSession(String path) {
		DataCache data = DataCache.getInstance();
		setAddress(String.format("http://%s/json/payment/%s.post", data.hostParams.hostAbroad, path));
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
	}

	/** 当前订单号 */
	static String order() {
		// Read on each call, so it returns whatever order is current in DataCache at that moment.
		return DataCache.getInstance().importParams.order;
	}

	void build() {
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		buildParamPair();
	}
}
