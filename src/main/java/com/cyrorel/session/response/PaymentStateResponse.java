package com.cyrorel.session.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment platform list (PaymentStateSession's .js file, or PaymentStateSessionAbroad's reply):
 * an object, alone or assigned in a script, with "indexs", the keys in display order, and
 * "platforms", each key's {"platformId", "name"}. For example
 * {"indexs":["1","2"],"platforms":{"1":{"platformId":"600","name":"支付宝"},"2":{...}}}.
 * getPlatforms() stays null when the text holds no such object.
 */
public class PaymentStateResponse {
	private Map<String, Platform> platforms;
	private String[] indexs;

	public PaymentStateResponse(String responseString) {
		try {
			int start = responseString.indexOf('{');
			int end = responseString.lastIndexOf('}');
			if (start < 0 || end < start) {
				return;
			}
			JSONObject json = new JSONObject(responseString.substring(start, end + 1));
			JSONArray array = json.getJSONArray("indexs");
			JSONObject platformsJson = json.getJSONObject("platforms");
			String[] keys = new String[array.length()];
			Map<String, Platform> map = new HashMap<String, Platform>();
			for (int i = 0; i < array.length(); i++) {
				keys[i] = array.getString(i);
				map.put(keys[i], new Platform(platformsJson.getJSONObject(keys[i])));
			}
			indexs = keys;
			platforms = map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Map<String, Platform> getPlatforms() {
		return platforms;
	}

	public String[] getIndexs() {
		return indexs;
	}

	public static class Platform {
		private int platformId;
		private String name;

		public Platform(JSONObject json) throws JSONException {
			platformId = json.getInt("platformId");
			name = json.getString("name");
		}

		public int getPlatformId() {
			return platformId;
		}

		public String getName() {
			return name;
		}
	}
}
