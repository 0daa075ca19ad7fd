/*
 * Holds the four credentials that billing sessions sign with. There are fixed sandbox sets and a
 * production set whose values come from the native getSecurityValue.
 */
package com.cyrorel.net;

public class BillingSecurity {

	static {
		// Static initializers run in source order, so the library loads here, before security
		// below calls the native method. If it loaded later, that call would fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("snail-billing");
	}
	
	public static final BillingSecurity securitySandbox = new BillingSecurity("YOUR_SANDBOX_ACCESS_ID", "1",
			"",
			"");
	public static final BillingSecurity securitySandbox2 = new BillingSecurity("YOUR_SANDBOX_ACCESS_ID", "1",
			"YOUR_SANDBOX_ACCESS_PASSWD",
			"YOUR_SANDBOX_SEED");
	public static final BillingSecurity securitySandbox3 = new BillingSecurity("YOUR_SANDBOX3_ACCESS_ID", "5",
			"YOUR_SANDBOX3_ACCESS_PASSWD",
			"YOUR_SANDBOX3_SEED");
	
	// 正式环境的参数由native库提供
	public static native String getSecurityValue(int num);
	
	/**
	 * The indexes follow constructor order: 0 is accessId, 1 is accessType, 2 is accessPasswd and
	 * 3 is seed.
	 */
	public static final BillingSecurity security = new BillingSecurity(
			getSecurityValue(0),
			getSecurityValue(1),
			getSecurityValue(2),
			getSecurityValue(3));
	
	public String accessId;
	public String accessType;
	public String accessPasswd;
	public String seed;
	/**
	 * accessType comes second, before accessPasswd, which is not the order the sessions hash them
	 * in.
	 */
	public BillingSecurity(String accessId, String accessType, String accessPasswd,
			String seed) {
		super();
		this.accessId = accessId;
		this.accessType = accessType;
		this.accessPasswd = accessPasswd;
		this.seed = seed;
	}
	
}
