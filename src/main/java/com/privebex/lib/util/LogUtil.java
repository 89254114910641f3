/*
 * Writes SDK log lines through android.util.Log at fixed levels; info, warn, error and log print
 * regardless of LogConfig.DEBUG, and d simply forwards to debug.
 */
package com.privebex.lib.util;

import android.util.Log;

import com.privebex.lib.config.LogConfig;

/** SDK logger over android.util.Log; debug, d and verbose print only when LogConfig.DEBUG is set. */
public class LogUtil {
    public static void debug(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so Log always receives a message.
        if (LogConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (LogConfig.DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Same output as info, at INFO level.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
