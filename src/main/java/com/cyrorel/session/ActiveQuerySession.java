/*
 * Builds a request to the business host's active/query.do path asking whether an account id (aid)
 * is activated on a server. The parameters are assembled at construction, and the security key is
 * chosen by the sandbox flag.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;

/**
 * 激活码 - 查询帐号在该服是否已激活
 */
public class ActiveQuerySession extends BillingDataInfoHttpSession {
	public ActiveQuerySession() {
		super();
		// The no-argument form reads the server from DataCache and the aid from the current
		// account, so both must be set before construction.
		String serverId = DataCache.getInstance().serverId;
		String aid = AccountManager.getCurrentAccount().getAid();
		init(serverId, aid);
	}

	public ActiveQuerySession(String serverId, String aid) {
		super();
		init(serverId, aid);
	}

	private void init(String serverId, String aid) {
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostBusiness;
		String address = String.format(
				"http://%s/fbi/passport/active/query.do",
				hostName);
		this.setAddress(address);

		addBillingPair("aid", aid);
		addBillingPair("serverId", serverId);

		// Runs after both pairs are added, so they are included in the built parameters.
		buildParamPair();
	}

	@Override
	public BillingSecurity getSecurity() {
		DataCache dataCache = DataCache.getInstance();
		// Sandbox mode selects securitySandbox2; otherwise the regular security is used.
		if(dataCache.isSandbox){
			return BillingSecurity.securitySandbox2;
		}else{
			return BillingSecurity.security;
		}
	}
}
