/*
 * Builds a signed request to validate the information of the account with a given aid. The
 * no-argument constructor uses the current account's aid and the other takes one explicitly. Both
 * go through init, which sets the address, adds the aid pair and builds the parameters last.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingArrayHttpSession;
import com.cyrorel.net.BillingSecurity;

public class QueryUserInfoSession extends BillingArrayHttpSession {
	public QueryUserInfoSession() {
		super();
		init(AccountManager.getCurrentAccount().getAid());
	}
	
	public QueryUserInfoSession(String aid) {
		super();
		init(aid);
	}
	
	private void init(String aid) {
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostBusiness;
		String address = String.format(
				"http://%s/passport/validateInfo.do",
				hostName);
		setAddress(address);
		
		addBillingPair("aid", aid);
		
		// Must follow addBillingPair so that the aid is part of the built parameters.
		buildParamPair();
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
