/*
 * Runs the app init check and its follow-up dialogs. requestInitConfig posts the app key and the
 * app's signature to the init endpoint. InitConfigCallback then calls showFakeConfigDialog, which
 * shows a non-cancelable dialog offering download or exit when the server marks the install as
 * fake. Choosing download opens the download address and calls showUpdateDialog, whose single
 * button leads to UninstallClickListener.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

import com.s1.lib.config.InitConfig;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public final class InitConfigDialogs {
    public static void requestInitConfig() {
        SkynetPlugin plugin = SkynetPlugin.getInstance();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("appkey", com.s1.lib.internal.SdkEnvironment.getInstance().getAppKey());
        data.put("sign", NetworkUtils.getSignature(plugin.getApplicationContext()));

        // The URL is plain concatenation with no separator added, so LogConfig.serverUrl must end
        // with a slash for "app/init" to join correctly.
        TaskExecutor.execute("POST", LogConfig.serverUrl + "app/init", data, 4352,
            InitConfig.class, new InitConfigCallback());
    }

    static void showFakeConfigDialog(InitConfig config) {
        SkynetPlugin plugin = SkynetPlugin.getInstance();

        // Nothing is shown when the config is not fake or no activity is current, and nothing
        // retries later.
        if (config.fake) {
            Activity activity = com.s1.lib.internal.SdkEnvironment.getInstance().getCurrentActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
                builder.setMessage(plugin.getString("dialog_initconfig_msg"));
                builder.setCancelable(false);
                builder.setPositiveButton(plugin.getString("DOWNLOAD"),
                    new DownloadClickListener(config, plugin));
                builder.setNegativeButton(plugin.getString("EXIT"),
                    new ExitDialogListener());
                // BadTokenException, raised when the activity's window is no longer valid, is
                // swallowed so that showing over a closing activity does not crash the app.
                try {
                    builder.show();
                } catch (WindowManager.BadTokenException e) {
                }

            }// end if (activity != null)
        }// end if (config.fake)
    }

    static void showUpdateDialog() {
        Activity activity = com.s1.lib.internal.SdkEnvironment.getInstance().getCurrentActivity();
        if (activity != null) {
            SkynetPlugin plugin = SkynetPlugin.getInstance();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(plugin.getString("dialog_initconfig_msg_2"));
            // The dialog cannot be cancelled and has one button, so it can be closed only through
            // that button.
            builder.setCancelable(false);
            builder.setPositiveButton(plugin.getString("confirm"),
                new UninstallClickListener(plugin));
            builder.show();
        }
    }
}
