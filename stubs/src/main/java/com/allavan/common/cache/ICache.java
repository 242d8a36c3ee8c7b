// Stand-in for the host's cache: one named cache of key/value pairs.
package com.allavan.common.cache;

public interface ICache {
	Object get(Object key);

	void put(Object key, Object value);

	void remove(Object key);

	void clear();
}
