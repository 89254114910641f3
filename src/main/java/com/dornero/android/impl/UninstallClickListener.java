/*
 * Confirm button listener for the update dialog. It starts the system uninstall screen for this
 * app's own package from the current activity, then kills its own process at once.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

final class UninstallClickListener implements DialogInterface.OnClickListener {
    final SkynetPlugin plugin;

    UninstallClickListener(final SkynetPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The package: scheme with the app's own package name is how ACTION_DELETE is told which
        // app to remove.
        Uri packageURI = Uri.parse("package:"
                + this.plugin.getApplicationContext().getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        uninstallIntent.setData(packageURI);

        Activity act = com.s1.lib.internal.SdkEnvironment.getInstance().getCurrentActivity();
        act.startActivity(uninstallIntent);
        // The process is killed right after the intent is sent, so nothing else in the app runs
        // after this click.
        Process.killProcess(Process.myPid());
    }
}
