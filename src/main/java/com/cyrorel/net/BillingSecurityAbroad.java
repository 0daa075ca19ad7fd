/*
 * App id and key for abroad billing: a fixed sandbox set and a production set from the native
 * getSecurityValue.
 */
package com.cyrorel.net;

public class BillingSecurityAbroad {

	static {
		// Must run before security's initializer, which calls the native method.
		System.loadLibrary("snail-billing");
	}

	public static final BillingSecurityAbroad securitySandbox = new BillingSecurityAbroad("YOUR_SANDBOX_APP_ID",
			"YOUR_SANDBOX_APP_KEY");
	
	// 正式环境的参数由native库提供
	public static native String getSecurityValue(int num);
	
	/**
	 * Index 0 is appId and index 1 is appKey.
	 */
	public static final BillingSecurityAbroad security = new BillingSecurityAbroad(
			getSecurityValue(0),
			getSecurityValue(1));

	public String appId;
	public String appKey;

	public BillingSecurityAbroad(String appId, String appKey) {
		super();
		this.appId = appId;
		this.appKey = appKey;
	}
}
