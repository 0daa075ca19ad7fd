package com.cyrorel.onestore.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON content of a ONE store plugin response.
 */
public class JsonConverter {

	/** The response, or null when the text is not a response with a result. */
	public Response fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONObject result = object.getJSONObject("result");
			Response response = new Response();
			response.result = new Response.Result();
			response.result.code = result.getString("code");
			response.result.txid = result.optString("txid");
			response.result.receipt = result.optString("receipt");
			return response;
		} catch (JSONException e) {
			return null;
		}
	}
}
