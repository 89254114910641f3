package com.s1.lib.internal;

import java.util.HashMap;
import java.util.Map;

/** In-memory cache singleton: strings with an expiry. */
public class CacheManager {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static CacheManager instance;

    private final Map<String, String> values = new HashMap<String, String>();
    private final Map<String, Long> expiries = new HashMap<String, Long>();

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) instance = new CacheManager();
        return instance;
    }

    /** Cached string, or null when missing or expired. */
    public synchronized String get(String key) {
        Long expiry = expiries.get(key);
        if (expiry != null && System.currentTimeMillis() > expiry.longValue()) {
            values.remove(key);
            expiries.remove(key);
        }
        return values.get(key);
    }

    /** Stores a string valid for ttlSeconds from now. */
    public synchronized void put(String key, String value, long ttlSeconds) {
        values.put(key, value);
        expiries.put(key, System.currentTimeMillis() + ttlSeconds * 1000L);
    }

    /** Stores a string fetched at savedAtMs; it stays valid 24 hours from then. */
    public synchronized void putAt(String key, String value, long savedAtMs) {
        values.put(key, value);
        expiries.put(key, savedAtMs + DAY_MS);
    }
}
