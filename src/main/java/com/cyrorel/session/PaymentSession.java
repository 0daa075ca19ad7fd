/*
 * Builds a signed payment request to the imprest host from the order, price, product and extra
 * data held in DataCache. Unlike most sessions here, it overrides buildParamPair to add accessid
 * and accesstype as billing pairs before copying all pairs into parameters, so both are in the
 * list the sign is built from. getSecurity supplies those credentials and uses its own credential
 * set in sandbox mode.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;
import com.cyrorel.net.HttpPair;
import com.cyrorel.util.BillingUtil;

public class PaymentSession extends BillingTreeArrayHttpSession {
	public PaymentSession() {
		super();
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostImprest;
		String address = String.format(
				"http://%s/api/payment/json", 
				hostName);
		
		//sandbox模式使用
		if(dataCache.isSandbox){
			// In sandbox mode the host-based address built above is replaced by a fixed one, so
			// hostImprest has no effect there.
			address = "http://10.17.0.22:92/api/payment/json";
		}
		
		setAddress(address);
		
		addBillingPair("orderno", dataCache.importParams.order);
		addBillingPair("gameid", dataCache.gameId);
		addBillingPair("account", AccountManager.getCurrentAccount().getAccount());
		addBillingPair("platformid", String.valueOf(dataCache.paymentParams.platformId));
		addBillingPair("imprestmode", "1");
		addBillingPair("money", dataCache.importParams.productPrice);
		addBillingPair("clientip", BillingUtil.getLocalIp());
		addBillingPair("productname", dataCache.importParams.productName);
		// extra is read with getString for three keys; when extra is null, none of the URL pairs
		// or the ext pair are sent.
		if(dataCache.importParams.extra != null){//使用到ext
			addBillingPair("backendurl", dataCache.importParams.extra.getString("backUrl"));
			addBillingPair("fontendurl", dataCache.importParams.extra.getString("fontUrl"));
		}
		if(dataCache.importParams.extra != null){//使用到ext
			addBillingPair("ext", dataCache.importParams.extra.getString("ext"));
		}
		buildParamPair();
		
	}

	@Override
	public void buildParamPair() {
		// Fetched once so that the access pairs and the sign use the same credentials.
		BillingSecurity security = getSecurity();
		addBillingPair("accessid", security.accessId);
		addBillingPair("accesstype", security.accessType);
		for (HttpPair httpPair : getBillingPairList()) {
			this.addParam(httpPair.getName(), httpPair.getValue());
		}
		// The sign is built from the full billing pair list, which by now also holds accessid and
		// accesstype.
		this.addParam("sign", buildSign(security, getBillingPairList()));
	}

	@Override
	public BillingSecurity getSecurity() {
		if(DataCache.getInstance().isSandbox){
			return BillingSecurity.securitySandbox3;
		}
		return BillingSecurity.security;
	}
	
	
}
