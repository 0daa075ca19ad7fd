package com.cyrorel.onestore.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the parameter string of a ONE store payment request: key=value pairs joined by '&', in
 * the order they were put.
 */
public class ParamsBuilder {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public ParamsBuilder put(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}
}
