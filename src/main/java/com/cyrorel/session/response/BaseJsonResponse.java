/*
 * Reply wrapper with only the shared code and message, parsed in its constructor.
 */
package com.cyrorel.session.response;

public class BaseJsonResponse extends AbstractBaseResponse {

	public BaseJsonResponse(String responseJson) {
		setResponseJson(responseJson);
	}
}
