/*
 * Saves the help page reply into two app-private files, the HTML body first and its version
 * second. Server errors change nothing.
 */
package com.privebex.android.payment.frame;

import android.content.Context;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import java.io.FileOutputStream;

import org.json.JSONObject;

/** Stores the payment help page from paymentprofile/help ({version, content}) as pay_help.html and pay_help_version. */
final class HelpCallback implements ServerCallback {
    final PaymentPlugin plugin;
    final Context context;

    HelpCallback(PaymentPlugin plugin, Context context) {
        this.plugin = plugin;
        this.context = context;
    }

    public void onSuccess(Object result) {
        try {
            // A failure of any kind (a reply that is not JSON, a missing key, an I/O error) is
            // printed and dropped. If the content write succeeds but the version write fails, the
            // new page sits beside the old version file.
            JSONObject json = new JSONObject((String) result);
            write("pay_help.html", json.getString("content"));
            write("pay_help_version", json.getString("version"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void write(String file, String text) throws Exception {
        // MODE_PRIVATE replaces the file's contents on each write. try-with-resources closes the
        // stream even when the write throws.
        try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * A failed request leaves the files from the last successful reply in place.
     */
    public void onError(ServerError error) {
    }
}
