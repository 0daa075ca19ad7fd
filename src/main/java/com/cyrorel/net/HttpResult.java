package com.cyrorel.net;

/**
 * Success by default; only setHttpError marks a failure. Of the callers in this SDK, only RESPONSE_ERROR
 * sets extra, holding the response code.
 */
public class HttpResult {

	private HttpSession httpSession;

	private boolean isSuccess = true;

	private HttpError httpError;

	public static enum HttpError {
		CANCEL,
		CONNECT_FAILED, CONNECT_TIME_OUT, RESPONSE_ERROR, ERROR,OUT_OF_MEMORY
	}

	private Object[] extra;

	public HttpResult(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public HttpError getHttpError() {
		return httpError;
	}

	protected HttpResult setHttpError(HttpError httpError) {
		isSuccess = false;
		this.httpError = httpError;
		return this;
	}

	public Object[] getExtra() {
		return extra;
	}

	/**
	 * Varargs, so setExtra(404) stores a one-element array.
	 */
	protected HttpResult setExtra(Object... extra) {
		this.extra = extra;
		return this;
	}
}
