/*
 * Declares, as abstract methods on Plugin, the init plugin's calls: SDK start with app key and
 * secret, update checks driven by a map of info, and fetches of game and charge-point
 * configuration. Every call reports asynchronously through a PluginResultHandler2 rather than
 * returning a value.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler2;

import java.util.Map;

/** The init plugin ("init"): SDK start, update checks and the server's game config. */
public abstract class InitializeAbstract extends Plugin {
    public abstract void initialize(Activity activity, String appKey, String appSecret, PluginResultHandler2 callback,
            boolean isLoginOnInit);

    public abstract void checkUpdate(Map<String, Object> info, PluginResultHandler2 callback);

    public abstract void versionUpdate(Map<String, Object> info, PluginResultHandler2 callback);

    public abstract void versionUpdateCheck(Map<String, Object> info, PluginResultHandler2 callback);

    public abstract void getGameConfig(int sourceType, Map<String, String> extra, PluginResultHandler2 callback);

    public abstract void getChargePointConfigInfos(Map<String, String> commonParams, PluginResultHandler2 callback);
}
