package com.yuntongxun.plugin.common.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small cache that drops the least recently used entry beyond its size.
 */
public class RXLruCacheMap<K, V> {

    private final LinkedHashMap<K, V> mMap;

    public RXLruCacheMap(final int maxSize) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized void update(K key, V value) {
        mMap.put(key, value);
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized void remove(K key) {
        mMap.remove(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }

    /** True when the key is cached; the entry becomes the most recently used. */
    public synchronized boolean checkAndUpTime(K key) {
        if (!mMap.containsKey(key)) return false;
        mMap.get(key);
        return true;
    }

    public synchronized int size() {
        return mMap.size();
    }
}
