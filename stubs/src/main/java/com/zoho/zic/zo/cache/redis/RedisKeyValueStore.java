// Stand-in for the outside cache library: only the members this code calls.
package com.zoho.zic.zo.cache.redis;

import com.zoho.zic.zo.cache.CacheKey;

/**
 * The agent's key-value store. This code only reads it, so the stand-in holds no values.
 */
public class RedisKeyValueStore {

	private static final RedisKeyValueStore INSTANCE = new RedisKeyValueStore();

	public static RedisKeyValueStore getInstance(String pool, String namespace) {
		return INSTANCE;
	}

	/** Always null: nothing is stored. */
	public String getValueAsString(CacheKey key) {
		return null;
	}
}
