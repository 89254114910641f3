/*
 * Sends a CANCEL result to the exit task's handler when the exit dialog's cancel button is
 * pressed.
 */
package com.privebex.android.standard;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;

final class CancelListener implements DialogInterface.OnClickListener {
    final ExitTask exitTask;

    CancelListener(ExitTask exitTask) {
        this.exitTask = exitTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Without a handler, the click is simply dropped.
        if (exitTask.handler != null) {
            PluginResult result = new PluginResult(PluginResult.Status.CANCEL);
            exitTask.handler.onHandlePluginResult(result);
        }
    }
}
