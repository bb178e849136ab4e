/*
 * Enum that maps each login kind to the string returned by getParams.
 */
package cn.com.galnevan.ydpt.home.secure.common;

/**
 * Type of login.
 */
public enum LoginType {
	PASSWORD("Password"),
	KEY("Key");

	private String params;

	LoginType(String params) {
		this.params = params;
	}

	public String getParams() {
		return params;
	}
}
