/*
 * Dialog button listener that first calls the plugin's onExit with the stored activity and then
 * reports an OK result to the handler, if one was given.
 */
package com.dornero.android.game;

import android.app.Activity;
import android.content.DialogInterface;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final GamePlugin plugin;
    final Activity activity;
    final PluginResultHandler2 callback;

    ExitClickListener(final GamePlugin plugin,
            final Activity activity, final PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // onExit runs before the handler hears OK, and it runs even when no handler was passed.
        this.plugin.onExit(this.activity);

        if (this.callback != null) {
            final PluginResult2 result = new PluginResult2(PluginResult2.Status.OK);
            this.callback.onHandlePluginResult(result);
        }
    }
}
