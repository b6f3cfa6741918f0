// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam.security;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A cache of at most maxSize entries that drops the least recently used one when full. An entry
 * expires ttl after it was put.
 */
public class LRUCacheMap<K, V> {

	private final long ttlMillis;
	private final LinkedHashMap<K, Map.Entry<V, Long>> map;

	public LRUCacheMap(int maxSize, int initialCapacity, long ttl, TimeUnit unit) {
		this.ttlMillis = unit.toMillis(ttl);
		this.map = new LinkedHashMap<K, Map.Entry<V, Long>>(initialCapacity, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, Map.Entry<V, Long>> eldest) {
				return size() > maxSize;
			}
		};
	}

	/** The live entry (value, expiry time), dropping it when expired. */
	private Map.Entry<V, Long> live(Object key) {
		Map.Entry<V, Long> entry = map.get(key);
		if (entry != null && entry.getValue() <= System.currentTimeMillis()) {
			map.remove(key);
			return null;
		}
		return entry;
	}

	public synchronized V get(Object key) {
		Map.Entry<V, Long> entry = live(key);
		return entry == null ? null : entry.getKey();
	}

	public synchronized boolean containsKey(Object key) {
		return live(key) != null;
	}

	public synchronized V put(K key, V value) {
		Map.Entry<V, Long> old = map.put(key, new SimpleImmutableEntry<>(value, System.currentTimeMillis() + ttlMillis));
		return old == null ? null : old.getKey();
	}

	public synchronized V remove(Object key) {
		Map.Entry<V, Long> old = map.remove(key);
		return old == null ? null : old.getKey();
	}
}
