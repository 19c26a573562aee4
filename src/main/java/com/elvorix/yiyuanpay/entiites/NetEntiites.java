/*
 * Once built, a pair never changes: the constructor sets both fields, and only getters follow.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One form field of a request: the POST field name and its value.
 */
public class NetEntiites {

	private String key;
	private String value;

	public NetEntiites(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
