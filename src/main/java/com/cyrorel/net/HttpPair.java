/*
 * Immutable pair of a name and a value, both fixed at construction.
 */
package com.cyrorel.net;

public class HttpPair {

	private final String name;
	private final String value;

	public HttpPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
