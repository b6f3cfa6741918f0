// Stand-in for the outside accounts library: only the members this code calls.
package com.zoho.accounts;

import java.util.Arrays;

/**
 * Each constant's value is the Java system property of the same name.
 */
public enum AccountsConfiguration {
	ZOHOONE_INTERNAL_SERVER_URL,
	ZOHOONE_SERVER_URL,
	ZOHOONE_ENABLE_INMEMORY_CACHE,
	ZOHOONE_CHECK_ALLOWD_TO_SIGNUP,
	ZOHOONE_SKIP_ALLOWED_TO_CREATE_CHECK,
	ZOHOONE_CAN_REDIRECT_TO_UNIFIED_UI;

	public Object getValue() {
		return System.getProperty(name());
	}

	public boolean toBooleanValue() {
		return Boolean.parseBoolean(System.getProperty(name()));
	}

	/**
	 * True when value is one of the comma-separated entries; valueIfUnset when the property is not set.
	 */
	public boolean checkCommaSpearatedList(String value, boolean valueIfUnset) {
		String list = System.getProperty(name());
		if (list == null) {
			return valueIfUnset;
		}
		return Arrays.stream(list.split(",")).map(String::trim).anyMatch(entry -> entry.equals(value));
	}

	public static String getConfiguration(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
