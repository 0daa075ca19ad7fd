package com.cyrorel.net;

/**
 * Turns the whole response body into the session's response data. A thrown exception makes the
 * result an ERROR.
 */
public interface HttpResponseHandler<T> {
	 T handleResponse(byte[] data) throws Exception;
}
