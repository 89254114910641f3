/*
 * Handles the pay button of a payment dialog. It closes the plugin's pay dialog, shows a progress
 * dialog and posts a billing request built from the product parameters, and the supplied callback
 * takes the reply. The plugin's payDialog must exist before the button is clicked.
 */
package com.privebex.android.payment.cm.yy.jd;

import android.app.Activity;
import android.view.View;

import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.privebex.lib.internal.TaskExecutor;

import java.util.HashMap;

/** The pay dialog's pay button: asks the server to bill the product through China Mobile. */
final class PayClickListener implements View.OnClickListener {
    final CmYyJdPlugin plugin;
    final Activity activity;
    final HashMap<String, Object> params;
    final ServerCallback callback;

    PayClickListener(CmYyJdPlugin plugin, Activity activity, HashMap<String, Object> params, ServerCallback callback) {
        this.plugin = plugin;
        this.activity = activity;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        // The pay dialog is dismissed before the request goes out, so the progress dialog takes
        // its place while the server call runs.
        plugin.payDialog.dismiss();
        plugin.showProgressDialog(activity);
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("app_key", SdkEnvironment.getInstance().getAppKey());
        // Keys are renamed on the way out: the caller's "id" and "order.id" become "product_id"
        // and "order_id". A key missing from params puts null into the request.
        request.put("product_id", params.get("id"));
        request.put("price", params.get("price"));
        request.put("order_id", params.get("order.id"));
        TaskExecutor.execute("POST", "sc_wirelessmusic", request, 1048576, String.class, callback);
    }
}
