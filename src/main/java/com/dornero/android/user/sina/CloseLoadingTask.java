/*
 * Closes all the loading dialogs that ShowLoadingTask recorded in plugin.dialogs, then empties the
 * list so that a later run does not dismiss them again.
 */
package com.dornero.android.user.sina;

import android.app.Dialog;

/** Dismisses every loading dialog of the plugin. */
final class CloseLoadingTask implements Runnable {
    final SinaPlugin plugin;

    CloseLoadingTask(SinaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for (Dialog dialog : plugin.dialogs) {
            dialog.dismiss();
        }
        plugin.dialogs.clear();
    }
}
