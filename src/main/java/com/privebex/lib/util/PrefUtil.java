/*
 * Reads and writes typed values in one private preferences file, fetched afresh from the
 * SdkEnvironment context on every call. Reads go through getAll(), so a value stored as one type
 * can be read as another. Until the environment has a context, reads return their defaults and
 * writes are dropped.
 */
package com.privebex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.s1.lib.internal.SdkEnvironment;

/** Key-value store over one SharedPreferences file, using the SDK environment's context. */
public class PrefUtil {
    private static final String FILE = "skynet_sdk_prefs";

    /**
     * Null while SdkEnvironment has no context; each caller below treats that as missing.
     */
    private static SharedPreferences prefs() {
        Context ctx = SdkEnvironment.getInstance().getContext();
        return ctx == null ? null : ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static Object raw(String key) {
        SharedPreferences sp = prefs();
        // getAll() returns the value under whatever type it was stored, avoiding the
        // ClassCastException a typed getter would throw on a mismatch.
        return sp == null ? null : sp.getAll().get(key);
    }

    private static Number number(String key) {
        Object v = raw(key);
        if (v instanceof Number) return (Number) v;
        if (v instanceof String) {
            String t = ((String) v).trim();
            try {
                // Long is tried first so integral strings keep full precision; "3.5" falls to
                // Double and "abc" gives null, which the getters report as -1.
                return Long.valueOf(t);
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(t);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    private static SharedPreferences.Editor edit() {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.edit();
    }

    /** Stored value as a string, or def when missing. */
    public static String getString(String key, String def) {
        Object v = raw(key);
        return v == null ? def : v.toString();
    }

    /** Stored value as a string, or null when missing. */
    public static String getString(String key) {
        return getString(key, null);
    }

    /** Stored int, or -1 when missing. */
    public static int getInt(String key) {
        Number n = number(key);
        // A stored -1 and a missing key both give -1; a stored 3.9 becomes 3 through intValue
        // truncation.
        return n == null ? -1 : n.intValue();
    }

    /** Stored long, or -1 when missing. */
    public static long getLong(String key) {
        Number n = number(key);
        return n == null ? -1L : n.longValue();
    }

    /** Stored float, or -1 when missing. */
    public static float getFloat(String key) {
        Number n = number(key);
        return n == null ? -1f : n.floatValue();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor e = edit();
        // commit() writes synchronously, so the value is stored when this returns; without a
        // context nothing is written.
        if (e != null) e.putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor e = edit();
        if (e != null) e.putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor e = edit();
        if (e != null) e.putLong(key, value).commit();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor e = edit();
        if (e != null) e.putFloat(key, value).commit();
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    public static void remove(String key) {
        SharedPreferences.Editor e = edit();
        if (e != null) e.remove(key).commit();
    }
}
