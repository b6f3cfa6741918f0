// Stand-in for the outside cache library: only the members this code calls.
package com.zoho.zic.zo.cache;

public class CacheKey {

	private final String key;

	public CacheKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
