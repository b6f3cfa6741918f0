// Stand-in for the outside cache library: only the members this code calls.
package com.zoho.zic.zo.cache.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zoho.zic.zo.cache.CacheKey;

/**
 * An in-memory key-value store, one per pool and namespace.
 */
public class RedisKeyValueStore {

	private static final Map<String, RedisKeyValueStore> STORES = new ConcurrentHashMap<>();

	private final Map<String, String> values = new ConcurrentHashMap<>();

	public static RedisKeyValueStore getInstance(String pool, String namespace) {
		return STORES.computeIfAbsent(pool + "/" + namespace, k -> new RedisKeyValueStore());
	}

	public String getValueAsString(CacheKey key) {
		return values.get(key.getKey());
	}

	public void setValue(CacheKey key, String value) {
		values.put(key.getKey(), value);
	}
}
