/*
 * Download button listener for the init config dialog. When the configured download address begins
 * with http in any letter case, it opens that address with an external viewer and then shows the
 * update dialog.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.s1.lib.config.InitConfig;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final InitConfig config;
    final SkynetPlugin plugin;

    DownloadClickListener(final InitConfig config, final SkynetPlugin plugin) {
        this.config = config;
        this.plugin = plugin;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
            // A null or non-http address does nothing, and then the update dialog is not shown
            // either.
            if (config.down_url != null
                && config.down_url.toLowerCase().startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(config.down_url));
                // The flag is needed because the intent is started from the application context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.plugin.getApplicationContext().startActivity(intent);
                InitConfigDialogs.showUpdateDialog();
            }
        } catch (Exception e) {
            // Any exception, such as no app able to open the link, is printed and swallowed, so
            // the click cannot crash the app.
            e.printStackTrace();
        }
    }
}
