package com.zennoza.ftl.concurrent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

/**
 * A map guarded by a read-write lock: lookups share the lock, changes hold it alone.
 */
public class ThreadSafeCache {

	private Map map;
	private ReadWriteLock lock;

	public ThreadSafeCache() {
		this(new HashMap());
	}

	public ThreadSafeCache(Map aMap) {
		this(aMap, new ReentrantReadWriteLock());
	}

	public ThreadSafeCache(Map aMap, ReadWriteLock aLock) {
		map = aMap;
		lock = aLock;
	}

	/**
	 * @return the cached value, null if none
	 */
	public Object retrieveFromCache(Object aKey) {
		lock.readLock().lock();
		try {
			return map.get(aKey);
		} finally {
			lock.readLock().unlock();
		}
	}

	public void storeInCache(Object aKey, Object aValue) {
		lock.writeLock().lock();
		try {
			map.put(aKey, aValue);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * @return the value removed, null if none
	 */
	public Object removeFromCache(Object aKey) {
		lock.writeLock().lock();
		try {
			return map.remove(aKey);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void clearCache() {
		lock.writeLock().lock();
		try {
			map.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	public int getSize() {
		lock.readLock().lock();
		try {
			return map.size();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * @return the live key set; copy it before iterating while other threads change the cache
	 */
	public Set keySet() {
		return map.keySet();
	}

	/**
	 * Runs the closure on every cached value, holding the write lock.
	 */
	public void applyClosure(Closure aClosure) {
		lock.writeLock().lock();
		try {
			CollectionUtils.forAllDo(new ArrayList(map.values()), aClosure);
		} finally {
			lock.writeLock().unlock();
		}
	}
}
