/*
 * Shows an exit prompt chosen by the configured "pay" channel and passes the user's choice to the
 * caller's handler. StandardPlugin.showExit posts it to the main looper, so run executes on the UI
 * thread, where dialogs may be built. The "cm" and "ct" channels hand the activity and handler to
 * a carrier plugin's showExit. Every other channel gets a local dialog whose buttons report
 * through ConfirmListener and CancelListener.
 */
package com.privebex.android.standard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.privebex.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

final class ExitTask implements Runnable {
    final StandardPlugin plugin;
    final Activity activity;
    final PluginResultHandler handler;

    ExitTask(StandardPlugin plugin, Activity activity, PluginResultHandler handler) {
        this.plugin = plugin;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Lower-casing makes "CT" select the same branch as "ct".
        String channel = SdkEnvironment.getInstance().getConfigValue("pay").toLowerCase();
        PluginManager pluginManager = PluginManager.getInstance((Context) null);
        if (channel.equals("cm")) {
            PluginInterface plugin = pluginManager.getPlugin("pay_cm");
            plugin.invoke("showExit", new Class[]{Activity.class, PluginResultHandler.class}, new Object[]{activity, handler});
        } else if (channel.equals("ct")) {
            // pay_ct_net is the fallback when the pay_ct plugin is not available.
            if (pluginManager.isPluginAvailable("pay_ct")) {
                PluginInterface plugin = pluginManager.getPlugin("pay_ct");
                plugin.invoke("showExit", new Class[]{Activity.class, PluginResultHandler.class}, new Object[]{activity, handler});
            } else {
                PluginInterface plugin = pluginManager.getPlugin("pay_ct_net");
                plugin.invoke("showExit", new Class[]{Activity.class, PluginResultHandler.class}, new Object[]{activity, handler});
            }
        } else {
            // cu or others.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The branches above declare local plugin variables that shadow the field; here plugin
            // is the StandardPlugin whose strings are loaded in onInitialize.
            builder.setMessage(plugin.getString("exit_confirm"));
            // Not cancelable, so the dialog closes only through a button and a present handler
            // gets OK or CANCEL.
            builder.setCancelable(false);
            builder.setPositiveButton(plugin.getString("confirm"), new ConfirmListener(this));
            builder.setNegativeButton(plugin.getString("cancel"), new CancelListener(this));
            builder.show();
        }
    }

}
