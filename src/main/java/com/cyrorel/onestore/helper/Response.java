package com.cyrorel.onestore.helper;

/**
 * A ONE store plugin response: its result.
 */
public class Response {
	public Result result;

	public static class Result {
		/** "0000" on success. */
		public String code;
		public String txid;
		public String receipt;
	}
}
