/*
 * Keeps one lazily created, synchronized registry of provider objects in registration order.
 */
package com.s1.lib.internal;

import java.util.ArrayList;
import java.util.List;

/** Registry of objects that provide custom SDK methods. */
public class CustomMethodManager {
    private static CustomMethodManager instance;
    private final List<Object> providers = new ArrayList<Object>();

    private CustomMethodManager() {
    }

    public static synchronized CustomMethodManager getInstance() {
        if (instance == null) instance = new CustomMethodManager();
        return instance;
    }

    /** Registers a provider once. */
    public synchronized void register(Object provider) {
        // Null is ignored, and contains() uses equals, so a provider equal to one already held is
        // not added again.
        if (provider != null && !providers.contains(provider)) providers.add(provider);
    }
}
