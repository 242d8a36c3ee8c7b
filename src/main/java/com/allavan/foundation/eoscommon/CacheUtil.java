package com.allavan.foundation.eoscommon;

import com.allavan.common.cache.CacheFactory;
import com.allavan.common.cache.ICache;
import com.allavan.system.annotation.Bizlet;

import java.util.List;
import java.util.Set;

/**
 * 缓存操作工具
 */
@Bizlet("Cache operating tools")
public class CacheUtil {
	/**
	 * 从缓存中获取对象
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @param key
	 *            缓存键
	 * @return Object 缓存数据对象
	 */
	@Bizlet(value = "Get object from cache", params = {})
	public static Object getValue(String cacheName, Object key) {
		// An unknown cache name reads as null rather than throwing.
		ICache cache = CacheFactory.getInstance().findCache(cacheName);
		if (cache == null)
			return null;
		return cache.get(key);
	}

	/**
	 * 根据缓存键存缓存数据对象到缓存存储器
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @param key
	 *            缓存键
	 * @param value
	 *            缓存数据对象
	 */
	@Bizlet(value = "Set object into the cache", params = {})
	public static void putValue(String cacheName, Object key, Object value) {
		// Writes to an unknown cache are silently dropped.
		ICache cache = CacheFactory.getInstance().findCache(cacheName);
		if (cache == null)
			return;
		cache.put(key, value);
	}

	/**
	 * 根据名称使缓存失效
	 * 
	 * @param cacheName
	 *            缓存名称
	 */
	@Bizlet(value = "Make the cache invalid", params = {})
	public static void invalidCache(String cacheName) {
		// Clears every entry of the named cache. Unknown names are ignored.
		ICache cache = CacheFactory.getInstance().findCache(cacheName);
		if (cache == null)
			return;
		cache.clear();
	}

	/**
	 * 根据名称和键值来使某个缓存中的一个内容失效
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @param key
	 *            缓存键
	 */
	@Bizlet(value = "Make the key in the cache invalid", params = {})
	public static void invalidOneKey(String cacheName, Object key) {
		// Removing a key from an unknown cache does nothing.
		ICache cache = CacheFactory.getInstance().findCache(cacheName);
		if (cache == null)
			return;
		cache.remove(key);
	}

	/**
	 * 获取指定缓存中的所有缓存键值
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @return 指定缓存中的所有缓存键值
	 */
	@Bizlet(value = "Get key set of the cache", params = {})
	public static Set getAllKeys(String cacheName) {
		return com.allavan.common.cache.CacheUtil.getAllKeys(cacheName);
	}

	/**
	 * 获取指定缓存中的所有数据
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @return 指定缓存中的所有数据
	 */
	@Bizlet(value = "Get value set of the cache", params = {})
	public static List getAllValues(String cacheName) {
		return com.allavan.common.cache.CacheUtil.getAllValues(cacheName);
	}
}
