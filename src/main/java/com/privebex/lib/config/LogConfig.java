package com.privebex.lib.config;

import android.content.Context;

import com.s1.lib.internal.SdkEnvironment;

import java.io.File;

/** Static SDK flags, server base URL and storage paths, filled from the SDK config. */
public class LogConfig {
    public static boolean DEBUG = false;
    public static int environment = 0;
    public static String serverUrl;
    public static String STORAGE_PATH;
    public static String CACHE_PATH;

    /** Reads debug flag, environment, server URL and paths from the SDK config and context. */
    public static void init() {
        SdkEnvironment env = SdkEnvironment.getInstance();
        String url = env.getConfigValue("server_url");
        serverUrl = url.length() == 0 || url.endsWith("/") ? url : url + "/";
        DEBUG = "true".equals(env.getConfigValue("debug"));
        try {
            String e = env.getConfigValue("environment").trim();
            environment = e.length() == 0 ? 0 : Integer.parseInt(e);
        } catch (NumberFormatException ex) {
            environment = 0;
        }
        Context ctx = env.getContext();
        if (ctx != null) {
            File ext = ctx.getExternalFilesDir(null);
            File storage = ext != null ? ext : new File(ctx.getFilesDir(), "skynet");
            File cache = new File(ctx.getFilesDir(), "skynet/cache");
            storage.mkdirs();
            cache.mkdirs();
            STORAGE_PATH = storage.getAbsolutePath() + "/";
            CACHE_PATH = cache.getAbsolutePath() + "/";
        }
    }

    /** Same as {@link #init()}. */
    public static void load() {
        init();
    }
}
