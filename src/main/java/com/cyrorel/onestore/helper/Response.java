package com.cyrorel.onestore.helper;

/**
 * A ONE store plugin response: the request's method and its result.
 */
public class Response {
	public String method;
	public Result result;

	public static class Result {
		/** "0000" on success. */
		public String code;
		public String message;
		public String txid;
		public String receipt;
	}
}
