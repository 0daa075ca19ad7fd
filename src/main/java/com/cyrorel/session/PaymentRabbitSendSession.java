/*
 * Builds a signed request asking the business host to send an SMS code to a given mobile number
 * for the current account. The aid comes from AccountManager at construction time, and the sandbox
 * flag chooses both the authType value and the credential set that getSecurity returns.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;

public class PaymentRabbitSendSession extends BillingDataInfoHttpSession {
	public PaymentRabbitSendSession(String mobile) {
		super();
		
		DataCache dataCache = DataCache.getInstance();
		
		String hostName = dataCache.hostParams.hostBusiness;
		String address = String.format(
				"http://%s/fbi/passport/sendMobileSmsCode.do",
				hostName);
		this.setAddress(address);
		
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("mobile", mobile);
		// This reads the same flag as getSecurity, so the authType and the credentials always
		// switch together.
		if(dataCache.isSandbox){
			addBillingPair("authType", "TESTING"); //TTBCHARGE 正式， TESTING 测试
		}else{
			addBillingPair("authType", "TTBCHARGE"); //TTBCHARGE 正式， TESTING 测试
		}
		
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
