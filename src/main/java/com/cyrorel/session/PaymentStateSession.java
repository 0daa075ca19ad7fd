/*
 * Points a plain, unsigned HTTP session at a script file on the platform host; it adds no
 * parameters and has no response parser.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;

public class PaymentStateSession extends HttpSession {
	public PaymentStateSession() {
		super();
		
		DataCache dataCache = DataCache.getInstance();
		
		String hostName = dataCache.hostParams.hostPlatform;
		String address = String.format(
				"http://%s/imprest/mobile3/payment-platform-android-1.0.js", 
				hostName);
		setAddress(address);
		
	}
}
