/*
 * Resource names that HttpApp looks up through ResUtil for error toasts. Each lookup falls back to
 * built-in text when it throws.
 */
package com.cyrorel.net;

public final class HttpConstString {

	public static final String HTTP_OK = "cyrorel_http_ok";
	public static final String HTTP_CONNECT_ERROR = "cyrorel_http_connect_error";
	public static final String HTTP_CONNECT_TIME_OUT_ERROR = "cyrorel_http_connect_time_out_error";
	public static final String HTTP_RESPONSE_ERROR = "cyrorel_http_response_error";
	public static final String HTTP_ERROR = "cyrorel_http_error";
	public static final String HTTP_OUT_OF_MEMORY= "cyrorel_http_out_of_memory";

}
