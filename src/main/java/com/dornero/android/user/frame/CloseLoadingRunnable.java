/*
 * Closes and forgets every dialog that ShowLoadingRunnable added to plugin.loadingDialogs.
 */
package com.dornero.android.user.frame;

import android.app.Dialog;

/** Dismisses every loading dialog of the plugin. */
final class CloseLoadingRunnable implements Runnable {
    final UserPlugin plugin;

    CloseLoadingRunnable(UserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for (Dialog dialog : plugin.loadingDialogs) {
            dialog.dismiss();
        }
        // Cleared after the loop, not inside it, so the collection is not changed while it is
        // being iterated.
        plugin.loadingDialogs.clear();
    }
}
