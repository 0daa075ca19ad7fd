package com.cyrorel.net;

/**
 * Turns the whole response body into the session's response data. A thrown exception is logged and
 * leaves the data unset.
 */
public interface HttpResponseHandler<T> {
	 T handleResponse(byte[] data) throws Exception;
}
