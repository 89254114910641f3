/*
 * Single-instance initialization plugin that ties the startup work together. onInitialize creates
 * the resource loader that getString reads, so getString cannot be used before it. initialize
 * records app meta, posts OnAppInitListener callbacks, optionally logs in, checks for updates
 * unless the app opts into custom updates, requests the init config and starts the blacklist
 * check. getChargePointConfigInfos serves charge point config from a one-day preference cache that
 * ChargePointConfigCallback fills.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.InitializeAbstract;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.privebex.lib.util.PrefUtil;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkynetPlugin extends InitializeAbstract {
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain it.
     */
    private static SkynetPlugin instance;
    private static final String TAG = "SkynetPlugin";
    /**
     * These keys match the ones ChargePointConfigCallback writes, so the cache read here sees the
     * data that callback stores.
     */
    private static final String CHARGE_CONFIG_KEY = "skynet_imple_plugin_charge_piont_config_data";
    private static final String CHARGE_CONFIG_TIME_KEY = "skynet_imple_plugin_charge_piont_config_data_req_time";
    /**
     * 86,400,000 ms; the long suffix on 24 makes the last multiplication a long one.
     */
    private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24l;

    private com.s1.lib.internal.ResourceManager resourceLoader;

    private SkynetPlugin() {

    }

    public static SkynetPlugin getInstance() {

        if (instance == null) {
            instance = new SkynetPlugin();
        }
        return instance;
    }

    @Override
    protected void onInitialize(Context ctx) {
        // Loads strings from values.xml under skynet/init; every getString call, including the
        // dialog texts in InitConfigDialogs, reads from this loader.
        this.resourceLoader = new com.s1.lib.internal.ResourceManager(ctx);
        this.resourceLoader.addResources(
                "skynet/init", "string", new String[] { "values.xml" });
        this.resourceLoader.load();
    }

    @Override
    public void initialize(Activity ctx, String appKey, String appSecret,
            PluginResultHandler2 callback, boolean isLoginOnInit) {
        // Runs first, so the a_meta attribute is set before any request later in this method is
        // started.
        initRequestApkMeta(ctx);

        PluginManager pluginManager = PluginManager.getInstance((Context) null);
        List<com.s1.lib.plugin.interfaces.PluginInterface> interfaces = pluginManager
                .getPlugins(OnAppInitListener.class);
        // Each listener is handed to post rather than called inline.
        for (com.s1.lib.plugin.interfaces.PluginInterface aInterface : interfaces) {
            // This check is what makes the cast inside InitListenerRunnable hold.
            if (aInterface instanceof OnAppInitListener) {
                post(new InitListenerRunnable(this, aInterface, ctx));
            }
        }

        // With login on init, an already authorized user is returned at once through the callback;
        // otherwise a background login is started with that callback. Without login on init,
        // initialize never uses the callback.
        if (isLoginOnInit) {
            UserInterface userPlugin = (UserInterface) pluginManager.getPlugin("user");
            if (userPlugin.isAuthorized()) {
                if (null != callback) {
                    callback.onHandlePluginResult(userPlugin.getSkynetUser());
                }
            } else {
                userPlugin.login(ctx, "",
                            UserInterface.LoginType.BACKGROUND_LOGIN_FROM_INIT, callback);
            }
        }

        boolean isUserCustomUpdate = isUserCustomUpdate(ctx);
        // Automatic update checks run only when the app has not opted into custom updates;
        // versionUpdate and versionUpdateCheck act only in the opposite case.
        if (!isUserCustomUpdate) {
            new UpdateManager(this).checkUpdate(new SkynetUpdateChecker(this));
        }

        InitConfigDialogs.requestInitConfig();

        // Passes the loader created in onInitialize; the check itself returns at once when
        // GET_TASKS is not held.
        AppBlacklistChecker.checkBlacklist(this.resourceLoader, ctx);
    }

    /**
     * 检查升级
     */
    @Override
    public void checkUpdate(Map<String, Object> info,
            PluginResultHandler2 callback) {
        // Checks regardless of the custom update setting and reports to the given callback.
        UpdateManager checker = new UpdateManager(this);
        checker.checkUpdate(callback);
    }

    /**
     * 提交更新
     */
    @Override
    public void versionUpdate(Map<String, Object> info,
            PluginResultHandler2 callback) {
        Activity act = com.s1.lib.internal.SdkEnvironment.getInstance().getCurrentActivity();

        boolean isUserCustomUpdate = isUserCustomUpdate(act);
        // When custom updates are off, nothing happens and the callback is never called; the same
        // holds for versionUpdateCheck.
        if (isUserCustomUpdate) {
            new UpdateManager(this).submitUpdate(callback);
        }
    }

    @Override
    public void versionUpdateCheck(Map<String, Object> info,
            PluginResultHandler2 callback) {
        Activity act = com.s1.lib.internal.SdkEnvironment.getInstance().getCurrentActivity();
        boolean isUserCustomUpdate = isUserCustomUpdate(act);
        if (isUserCustomUpdate) {
            new UpdateManager(this).checkVersionUpdate(callback);
        }
    }

    @Override
    public void getGameConfig(final int sourceType,
            final Map<String, String> extra,
            final PluginResultHandler2 callback) {
        // GameConfigCallback handles the server response and posts the outcome back through this
        // plugin.
        GameConfigCallback serverCB = new GameConfigCallback(this,
                callback);
        ServerRequests.requestGameConfig(sourceType, extra, serverCB);
    }

    public String getString(String section) {
        return this.resourceLoader.getString(section);
    }

    private void callback(PluginResultHandler2 callback, PluginResult2 resultInfo) {
        // A null callback drops the result.
        if (callback != null) {
            callback.onHandlePluginResult(resultInfo);
        }
    }

    /**
     * 判断是否使用用户自定义的更新规则
     */
    private boolean isUserCustomUpdate(Activity act) {
        // Reads is_use_custom_update from the app's SDK config, where any non-empty value other
        // than false in any case turns custom updates on. For example, "true" or "1" turn it on,
        // while "FALSE", an empty value or no entry leave it off.
        com.s1.lib.internal.SdkEnvironment cfg = com.s1.lib.internal.SdkEnvironment.forContext(act
                .getApplicationContext());
        String isUserCustomUpdate = cfg.getConfigValue("is_use_custom_update");
        if (!TextUtils.isEmpty(isUserCustomUpdate)
                && !isUserCustomUpdate.equalsIgnoreCase("false")) {
            return true;
        }
        return false;
    }

    /**
     * 初始化时记录apk信息
     */
    private void initRequestApkMeta(Activity ctx) {
        // The package name, game version, SDK version and channel id go under the keys pk, gv, sv
        // and ic.
        Map meta = new HashMap();
        meta.put("pk", ctx.getPackageName());
        meta.put("gv", NetworkUtils.getGameVersion(ctx));
        meta.put("sv", com.s1.lib.internal.SdkEnvironment.getInstance().getSdkVersion());
        meta.put("ic", com.s1.lib.internal.SdkEnvironment.getInstance().getChannelId());
        // An existing a_meta map is merged into, so keys written by other code survive and these
        // four replace any of the same name. The map is stored back because it may have just been
        // created.
        Map commonMeta = (Map) com.s1.lib.internal.SdkEnvironment.getInstance().getAttribute("a_meta");
        if (commonMeta == null) {
            commonMeta = new HashMap();
        }
        commonMeta.putAll(meta);
        com.s1.lib.internal.SdkEnvironment.getInstance().setAttribute("a_meta", commonMeta);
    }

    /**
     * 获取计费点配置信息，缓存一天内有效
     */
    @Override
    public void getChargePointConfigInfos(
            final Map<String, String> commonParams,
            final PluginResultHandler2 callback) {
        // Returns before any cache read or request, as the result would have nowhere to go.
        if (callback == null) {
            LogUtil.error(TAG, "PluginResultHandler cb is null");
            return;
        }

        String data = PrefUtil.getString(CHARGE_CONFIG_KEY);
        boolean ok = true;
        // A missing or empty cache always goes to the server.
        if (data == null || "".equals(data)) {
            ok = false;
        }

        if (ok) {
            long reqTime = PrefUtil.getLong(CHARGE_CONFIG_TIME_KEY);
            long now = System.currentTimeMillis();
            // The cache holds for 24 hours from the stored time. Example: stored at 10:00, a call
            // at 09:59 next day uses it, and one at 10:00 refetches. A time of 0 or less always
            // refetches, and so does a time after now (a clock set back).
            if (reqTime > 0 && reqTime <= now && (now - reqTime) < ONE_DAY_MILLIS) {
                PluginResult2 resultInfo = new PluginResult2(PluginResult2.Status.OK,
                        data);
                this.callback(callback, resultInfo);
            } else {
                // A stale cache is not served while the request runs, so the callback gets only
                // the fresh result or the error.
                this.requestChargePointConfig(commonParams, callback);
            }
        } else {
            this.requestChargePointConfig(commonParams, callback);
        }
    }

    /**
     * Sends the same fields as ServerRequests.requestChargePointConfig but builds its own request.
     * ChargePointConfigCallback writes the response and its time into the cache before reporting
     * it.
     */
    private void requestChargePointConfig(
            final Map<String, String> commonParams,
            final PluginResultHandler2 callback) {
        ChargePointConfigCallback serverCB = new ChargePointConfigCallback(this,
                callback);

        Map<String, String> params = new HashMap<String, String>();
        params.put("consumer_key", com.s1.lib.internal.SdkEnvironment.getInstance().getAppKey());
        params.put("channel_id", com.s1.lib.internal.SdkEnvironment.getInstance().getChannelId());
        params.put("sim_card_type", ""
                + NetworkUtils.getSimCardType(com.s1.lib.internal.SdkEnvironment.getInstance()
                        .getContext()));

        // Caller entries are copied last and replace built-in fields of the same name.
        if (commonParams != null) {
            for (String key : commonParams.keySet()) {
                params.put(key, commonParams.get(key));
            }
        }

        com.privebex.lib.internal.TaskExecutor.execute("GET", "payments/spec_charge_point", params,
                4353, null, serverCB);
    }
}
