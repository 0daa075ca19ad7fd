/*
 * Builds a request to the business host's active/use.do path that redeems an activation code for
 * an account on a game and server. The parameters are assembled at construction, and the security
 * key is chosen by the sandbox flag.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;

/**
 * 激活码 - 兑换
 */
public class ActiveSession extends BillingDataInfoHttpSession {
	public ActiveSession(String activeCode) {
		super();
		// The one-argument form takes the aid from the current account and the game and server ids
		// from DataCache, so those must be set before construction.
		String aid = AccountManager.getCurrentAccount().getAid();
		String gameId = DataCache.getInstance().gameId;
		String serverId = DataCache.getInstance().serverId;
		init(activeCode, aid, gameId, serverId);
	}

	public ActiveSession(String activeCode, String aid, String gameId, String serverId) {
		super();
		init(activeCode, aid, gameId, serverId);
	}

	private void init(String activeCode, String aid, String gameId, String serverId) {
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostBusiness;
		String address = String.format(
				"http://%s/fbi/passport/active/use.do",
				hostName);
		this.setAddress(address);

		// The four pairs are added in this order before buildParamPair assembles them.
		addBillingPair("activeCode", activeCode);
		addBillingPair("aid", aid);
		addBillingPair("gameId", gameId);
		addBillingPair("serverId", serverId);

		// Called last so every pair above is part of the built parameters.
		buildParamPair();
	}

	@Override
	public BillingSecurity getSecurity() {
		DataCache dataCache = DataCache.getInstance();
		// Sandbox mode selects securitySandbox2; otherwise the regular security is used, matching
		// the query request.
		if(dataCache.isSandbox){
			return BillingSecurity.securitySandbox2;
		}else{
			return BillingSecurity.security;
		}
	}
}
