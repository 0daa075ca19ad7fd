/*
 * Builds a signed request to the register host's SMS code sending method for one mobile number.
 * The number is the only billing pair, buildParamPair runs after it, and the sandbox flag chooses
 * the credentials.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;

public class RegisterMoblieSendSession extends BillingDataInfoHttpSession {
	
	public RegisterMoblieSendSession(String number) {
		super();
		init(number);
	}
	
	private void init(String number) {
		DataCache dataCache = DataCache.getInstance();
		
		String hostName = dataCache.hostParams.hostRegister;
		String address = String.format(
				"http://%s/ws/register.do?method=smsCodeSend", 
				hostName);
		this.setAddress(address);
		
		addBillingPair("mobileNo", number);
		
		
		
		// Runs after the number is added so that it is part of the built parameters.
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
