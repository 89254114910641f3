/*
 * Builds a bare, untitled dialog whose only content is a ProgressBar, records it in plugin.dialogs
 * and shows it. CloseLoadingTask later dismisses everything in that list.
 */
package com.dornero.android.user.sina;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/** Shows a loading dialog over the activity and keeps it in the plugin's dialogs. */
final class ShowLoadingTask implements Runnable {
    final SinaPlugin plugin;
    final Activity activity;

    ShowLoadingTask(SinaPlugin plugin, Activity activity) {
        this.plugin = plugin;
        this.activity = activity;
    }

    @Override
    public void run() {
        // When the activity is finishing, no dialog is created or added to the list.
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        // The back key does not close it, so it stays until it is dismissed, as CloseLoadingTask
        // does.
        dialog.setCancelable(false);
        plugin.dialogs.add(dialog);
        dialog.show();
    }
}
