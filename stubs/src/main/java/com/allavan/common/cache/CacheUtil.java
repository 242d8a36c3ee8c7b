// Stand-in for the host's cache utility: copies of a named cache's keys and values (null for an unknown name).
package com.allavan.common.cache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheUtil {
	public static Set getAllKeys(String cacheName) {
		Map<Object, Object> map = map(cacheName);
		if (map == null) {
			return null;
		}
		synchronized (map) {
			return new LinkedHashSet<Object>(map.keySet());
		}
	}

	public static List getAllValues(String cacheName) {
		Map<Object, Object> map = map(cacheName);
		if (map == null) {
			return null;
		}
		synchronized (map) {
			return new ArrayList<Object>(map.values());
		}
	}

	private static Map<Object, Object> map(String cacheName) {
		CacheFactory.MapCache cache = (CacheFactory.MapCache) CacheFactory.getInstance().findCache(cacheName);
		return cache == null ? null : cache.map;
	}
}
