/*
 * Base for billing requests. It collects ordered name/value pairs and leaves it to subclasses to
 * turn them, with getSecurity's credentials, into request parameters in buildParamPair.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingHttpSession extends HttpSession {

	/**
	 * Sent as returnType by some subclasses and folded into their hashes.
	 */
	public static final String JSON = "json";

	private List<HttpPair> billingPairList = new ArrayList<HttpPair>();

	public void addBillingPair(String key, String value) {
		// A null key or value is dropped here, but the HttpPair overload adds whatever it gets.
		if (key == null || value == null) {
			return;
		}
		addBillingPair(new HttpPair(key, value));
	}

	public void addBillingPair(HttpPair billingPair) {
		billingPairList.add(billingPair);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<HttpPair> getBillingPairList() {
		return billingPairList;
	}

	public abstract BillingSecurity getSecurity();
	
	/**
	 * Does nothing by default. Pairs must be added before it is called.
	 */
	public void buildParamPair() {}
}
