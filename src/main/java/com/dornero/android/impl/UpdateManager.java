package com.dornero.android.impl;

import com.dornero.android.impl.bean.UpdateInfo;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/** Asks the server for the newest version of the game and hands the answer to a CheckCallback or a result handler. */
public class UpdateManager {
    private static final String CHECK_PATH = "version/checkupdate";
    private static final int MODE_CHECK = 0;
    private static final int MODE_VERSION_CHECK = 1;
    private static final int MODE_SUBMIT = 2;

    final SkynetPlugin plugin;

    public UpdateManager(SkynetPlugin plugin) {
        this.plugin = plugin;
    }

    /** Told the outcome of a version check. */
    public interface CheckCallback {
        void onError(ServerError error);

        void setCallback(PluginResultHandler2 callback);

        void onUpdateResult(UpdateInfo info);
    }

    /** Sends the version check; the answer reaches the callback through CheckUpdateCallback. */
    public void checkUpdate(CheckCallback callback) {
        SdkEnvironment env = SdkEnvironment.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("consumer_key", env.getAppKey());
        params.put("channel_id", env.getChannelId());
        params.put("version", env.getConfigValue("game_version"));
        TaskExecutor.execute("GET", CHECK_PATH, params, 4353, UpdateInfo.class,
                new CheckUpdateCallback(this, System.currentTimeMillis(), callback));
    }

    /** OK with the version info as JSON, or ERROR. */
    public void checkUpdate(PluginResultHandler2 callback) {
        check(MODE_CHECK, callback);
    }

    /** Downloads and offers to install a newer version; ERROR when there is none. */
    public void submitUpdate(PluginResultHandler2 callback) {
        check(MODE_SUBMIT, callback);
    }

    /** OK with the version info as JSON when a newer version exists; ERROR otherwise. */
    public void checkVersionUpdate(PluginResultHandler2 callback) {
        check(MODE_VERSION_CHECK, callback);
    }

    private void check(int mode, PluginResultHandler2 callback) {
        if (!NetworkUtils.isNetworkAvailable(plugin.getApplicationContext())) {
            plugin.post(new ReportErrorMinus101Task(this, callback));
            return;
        }
        ResultCheck check = new ResultCheck(mode);
        check.setCallback(callback);
        checkUpdate(check);
    }

    /** True when the server's version is not newer than the local one; versions compare number by number. */
    public static boolean isLatestVersion(String local, String server) {
        String[] l = local == null ? new String[0] : local.trim().split("\\.");
        String[] s = server == null ? new String[0] : server.trim().split("\\.");
        for (int i = 0; i < Math.max(l.length, s.length); i++) {
            long a = number(l, i);
            long b = number(s, i);
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    private static long number(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text for an update error: -101 no network, 0 no newer version, any other code a failed update. */
    public static String getErrorMessage(SkynetPlugin plugin, int code) {
        switch (code) {
        case -101:
            return plugin.getString("NETWORK_ERROR");
        case 0:
            return plugin.getString("update_is_latest");
        default:
            return plugin.getString("update_failed");
        }
    }

    /** Hands a check made through the custom update API to its result handler. */
    private final class ResultCheck implements CheckCallback {
        final int mode;
        PluginResultHandler2 callback;

        ResultCheck(int mode) {
            this.mode = mode;
        }

        public void onError(ServerError error) {
            plugin.post(new ReportErrorMinus100Task(UpdateManager.this, callback));
        }

        public void setCallback(PluginResultHandler2 callback) {
            this.callback = callback;
        }

        public void onUpdateResult(UpdateInfo info) {
            String json = new JsonMapper().toJson(info);
            if (mode == MODE_CHECK) {
                plugin.post(new ReportOkResultTask(UpdateManager.this, json, callback));
            } else if (info.is_latest) {
                plugin.post(mode == MODE_VERSION_CHECK ? new ReportErrorZeroTask(UpdateManager.this, callback)
                        : new ReportErrorZeroAltTask(UpdateManager.this, callback));
            } else if (mode == MODE_VERSION_CHECK) {
                plugin.post(new ReportOkResultTask(UpdateManager.this, json, callback));
            } else {
                SkynetUpdateChecker checker = new SkynetUpdateChecker(plugin);
                checker.setCallback(callback);
                checker.checkAppUpdateV2(info);
            }
        }
    }
}
