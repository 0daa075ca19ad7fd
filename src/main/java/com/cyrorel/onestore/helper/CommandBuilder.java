package com.cyrorel.onestore.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON commands sent to the ONE store plugin.
 */
public class CommandBuilder {

	/** Marks the products used (consumed) for the application. */
	public String itemUse(String appId, String[] productIds) {
		try {
			JSONArray products = new JSONArray();
			for (String productId : productIds) {
				products.put(productId);
			}
			JSONObject param = new JSONObject().put("appid", appId).put("product_id", products);
			return new JSONObject().put("method", "item_use").put("param", param).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
