/*
 * Decodes the response body as UTF-8 text; HttpConnect's default handler.
 */
package com.cyrorel.net;

public class HttpResponseHandlerString implements HttpResponseHandler<String>{
	
	public String handleResponse(byte[] data) throws Exception{
		return new String(data, "utf-8");
	}
}
