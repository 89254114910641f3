package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.util.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** SDK environment singleton: application context, keys, config from assets/skynet_config.txt and in-memory attributes. */
public class SdkEnvironment {
    private static final String TAG = "SdkEnvironment";
    private static final String CONFIG_FILE = "skynet_config.txt";
    private static SdkEnvironment instance;

    private Context context;
    private Properties config;
    private String appKey;
    private String secretKey;
    private Activity currentActivity;
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());

    private SdkEnvironment() {
    }

    public static synchronized SdkEnvironment getInstance() {
        if (instance == null) instance = new SdkEnvironment();
        return instance;
    }

    /** Returns the singleton, taking the context when none is set yet and loading the config. */
    public static SdkEnvironment getInstance(Context ctx) {
        SdkEnvironment env = getInstance();
        synchronized (env) {
            if (env.context == null && ctx != null) env.context = appContext(ctx);
        }
        env.ensureConfig();
        return env;
    }

    /** Same as {@link #getInstance(Context)}. */
    public static SdkEnvironment forContext(Context ctx) {
        return getInstance(ctx);
    }

    /** Called by the facade: stores the application context and keys, loads the config and the static flags. */
    public static synchronized void init(Context context, String appKey, String secretKey) {
        SdkEnvironment env = getInstance();
        synchronized (env) {
            if (context != null) env.context = appContext(context);
            env.appKey = appKey;
            env.secretKey = secretKey;
            if (context instanceof Activity) env.currentActivity = (Activity) context;
        }
        env.ensureConfig();
        LogConfig.init();
    }

    private static Context appContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        return app != null ? app : ctx;
    }

    private synchronized Properties ensureConfig() {
        if (config == null && context != null) {
            Properties p = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                p.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                LogUtil.warn(TAG, "cannot read " + CONFIG_FILE + ": " + e);
            }
            config = p;
        }
        return config;
    }

    /** Config value for the key, or "" when missing. */
    public String getConfigValue(String key) {
        Properties p = ensureConfig();
        String v = p == null || key == null ? null : p.getProperty(key);
        return v == null ? "" : v.trim();
    }

    /** All config entries "name.xxx" as xxx -> value. */
    public HashMap<String, String> getPluginConfig(String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        Properties p = ensureConfig();
        if (p == null || name == null) return map;
        String prefix = name + ".";
        for (String k : p.stringPropertyNames()) {
            if (k.startsWith(prefix)) map.put(k.substring(prefix.length()), p.getProperty(k).trim());
        }
        return map;
    }

    /** Same content as {@link #getPluginConfig(String)}, as an Object map. */
    public HashMap<String, Object> getProviderConfig(String name) {
        return new HashMap<String, Object>(getPluginConfig(name));
    }

    /** App key given to init, else config "app_key". */
    public String getAppKey() {
        return appKey != null && appKey.length() > 0 ? appKey : getConfigValue("app_key");
    }

    /** Secret key given to init, else config "secret_key". */
    public String getSecretKey() {
        return secretKey != null && secretKey.length() > 0 ? secretKey : getConfigValue("secret_key");
    }

    public String getChannelId() {
        return getConfigValue("channel_id");
    }

    public String getSdkVersion() {
        return getConfigValue("sdk_version");
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /** Finishes the current activity after the delay in ms (negative: at once). */
    public void exit(long delayMs) {
        final Activity activity = currentActivity;
        if (activity == null) return;
        Runnable finish = new Runnable() {
            public void run() {
                activity.finish();
            }
        };
        if (delayMs <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            finish.run();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(finish, Math.max(0, delayMs));
        }
    }
}
