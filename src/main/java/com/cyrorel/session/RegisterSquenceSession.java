/*
 * Builds a signed request over plain HTTP to the register host's random sequence query. It adds no
 * billing pairs of its own before buildParamPair, and the sandbox flag picks the credentials.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;

public class RegisterSquenceSession extends BillingDataInfoHttpSession {
	
	public RegisterSquenceSession() {
		super();
		init();
	}
	
	private void init() {
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostRegister;
		String address = String.format(
				"http://%s/fbi/ws/randompassport/queryRandomSquence.do", 
				hostName);
		this.setAddress(address);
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
