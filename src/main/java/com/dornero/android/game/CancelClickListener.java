/*
 * Dialog button listener that reports a CANCEL result to the stored handler when the user clicks.
 */
package com.dornero.android.game;

import android.content.DialogInterface;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final GamePlugin plugin;
    final PluginResultHandler2 callback;

    CancelClickListener(final GamePlugin plugin,
            final PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // A null handler makes the click do nothing, so the dialog can be built even when no one
        // is waiting for a result.
        if (this.callback != null) {
            final PluginResult2 result = new PluginResult2(
                    PluginResult2.Status.CANCEL);
            this.callback.onHandlePluginResult(result);
        }
    }
}
