// Stand-in for the outside cache library: only the members this code calls.
package com.zoho.zic.zo.cache;

public class CacheKey {

	public CacheKey(String key) {
	}
}
