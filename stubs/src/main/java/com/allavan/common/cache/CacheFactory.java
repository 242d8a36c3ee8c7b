// Stand-in for the host's cache factory: in-memory caches, one per name listed in caches.txt of the config folder.
package com.allavan.common.cache;

import com.allavan.runtime.core.ApplicationContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CacheFactory {
	private static final CacheFactory INSTANCE = new CacheFactory();

	private final Map<String, MapCache> caches = new HashMap<String, MapCache>();

	private CacheFactory() {
		try {
			for (String line : Files.readAllLines(Paths.get(ApplicationContext.getInstance().getApplicationConfigPath(), "caches.txt"))) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					caches.put(line.trim(), new MapCache());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static CacheFactory getInstance() {
		return INSTANCE;
	}

	/** Null for a name the config does not list. */
	public ICache findCache(String name) {
		return caches.get(name);
	}

	static class MapCache implements ICache {
		final Map<Object, Object> map = Collections.synchronizedMap(new LinkedHashMap<Object, Object>());

		public Object get(Object key) {
			return map.get(key);
		}

		public void put(Object key, Object value) {
			map.put(key, value);
		}

		public void remove(Object key) {
			map.remove(key);
		}

		public void clear() {
			map.clear();
		}
	}
}
