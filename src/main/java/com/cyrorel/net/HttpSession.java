/*
 * Holds one request's address, parameters, headers and method. It also receives the response code,
 * the response headers and the handled data that HttpConnect writes back. Each instance gets a
 * random UUID as its id, and equality compares only that id.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HttpSession {

	private final String sessionId;

	private String address;

	private List<HttpPair> requestParams;

	private HttpMethod httpMethod;

	private List<HttpPair> requestHeaders;

	/**
	 * Zero until HttpConnect reads a response code, and it stays zero when the connection fails
	 * first.
	 */
	private int responseCode;

	private List<HttpPair> responseHeaders;

	private Object responseData;

	/**
	 * When this is left null, HttpConnect installs a UTF-8 string handler. responseData then holds
	 * whatever type the handler returns.
	 */
	private HttpResponseHandler<?> responseHandler;

	public HttpSession() {
		sessionId = UUID.randomUUID().toString();
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Null names or values are skipped. The list stays null until the first accepted pair, which
	 * is what makes defaultHttpMethod choose GET for a session with no parameters. Duplicate names
	 * are all kept, in order.
	 */
	public void addParam(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		if (requestParams == null) {
			requestParams = new ArrayList<HttpPair>();
		}
		requestParams.add(new HttpPair(name, value));
	}

	public List<HttpPair> getRequestParams() {
		return requestParams;
	}

	/**
	 * An explicitly set method is kept and only a null method is filled in, so calling this twice
	 * changes nothing.
	 */
	public void defaultHttpMethod() {
		if (getHttpMethod() == null) {
			if (getRequestParams() != null) {
				setHttpMethod(HttpMethod.POST);
			} else {
				setHttpMethod(HttpMethod.GET);
			}
		}
	}

	public enum HttpMethod {
		GET, POST, @Deprecated HEAD, @Deprecated OPTIONS, @Deprecated PUT, @Deprecated DELETE, @Deprecated TARCE
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void addHeader(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		if (requestHeaders == null) {
			requestHeaders = new ArrayList<HttpPair>();
		}
		requestHeaders.add(new HttpPair(name, value));
	}

	public List<HttpPair> getRequestHeaders() {
		return requestHeaders;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void addResponseHeaders(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		if (responseHeaders == null) {
			responseHeaders = new ArrayList<HttpPair>();
		}
		responseHeaders.add(new HttpPair(name, value));
	}

	public List<HttpPair> getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

	public Object getResponseData() {
		return responseData;
	}

	public void setResponseHandler(HttpResponseHandler<?> responseHandler) {
		this.responseHandler = responseHandler;
	}

	public HttpResponseHandler<?> getResponseHandler() {
		return responseHandler;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof HttpSession) {
			HttpSession httpSession = (HttpSession) o;
			if (getSessionId().equals(httpSession.getSessionId())) {
				return true;
			}
		}
		return false;
	}
}
