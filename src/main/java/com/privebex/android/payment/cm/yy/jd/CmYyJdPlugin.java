/*
 * Payment plugin that shows its own pay dialog and loads its strings from a bundled resource file
 * at initialization. pay stores the handler and ids, then builds a dialog whose close and pay
 * buttons share one OnlinePayCallback. Listener classes drive the rest through the progress and
 * success dialog helpers and the static finish methods. Every outcome ends in finish, which hands
 * the result over once and clears the handler, so any later finish reports nothing.
 */
package com.privebex.android.payment.cm.yy.jd;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.s1.data.json.JsonParams;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.dialog.TipDialog;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.stats.PayStatistics;

import java.util.HashMap;

/**
 * China Mobile online pay ("pay_cm_yyjd"): a pay dialog, then the server's sc_wirelessmusic request, whose
 * reply counts only with a valid signature, and a success dialog that finishes the payment.
 */
public class CmYyJdPlugin extends AbstractPaymentPlugin {
    Dialog payDialog;
    /**
     * Set at pay time; true when no network was available as the dialog opened.
     */
    boolean noNetwork;
    String payId, methodId, consumerSecret;
    private ProgressDialog progressDialog;
    private TipDialog successDialog;
    /**
     * Cleared by finish after one use, so only the first result reaches it.
     */
    private PluginResultHandler handler;
    private ResourceManager strings;

    @Override
    protected void onInitialize(Context context) {
        // Strings are loaded once, from values.xml under privebex/payment/cm_yy_jd; getString
        // reads from this manager.
        strings = new ResourceManager(context);
        strings.addResources("privebex/payment/cm_yy_jd", "string", new String[] {"values.xml"});
        strings.load();
    }

    @Override
    public String getString(String key) {
        return strings.getString(key);
    }

    @Override
    public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
        this.handler = handler;
        payId = (String) params.get("id");
        methodId = (String) params.get("methodid");
        // Captured from SdkEnvironment at each payment.
        consumerSecret = SdkEnvironment.getInstance().getSecretKey();
        Activity activity = (Activity) params.get("context");
        // Checked once, when the dialog opens; a network lost later does not change this flag.
        noNetwork = !NetworkUtils.isNetworkAvailable(activity);
        PayStatistics.recordEventWithExtra(payId, PayStatistics.codeX001201, methodId);
        // One callback instance is shared by the close and pay buttons, so both end the same
        // payment.
        OnlinePayCallback callback = new OnlinePayCallback(this, activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        // U+00D7 is the multiplication sign, shown as a close cross.
        close.setText("\u00d7");
        close.setOnClickListener(new CancelClickListener(this, callback));
        TextView text = new TextView(activity);
        // The label is the name, two spaces, the price, then the "yuan" string; a Float price of 6
        // prints as "6.0".
        text.setText(params.get("name") + "  " + params.get("price") + " " + getString("yuan"));
        Button payButton = new Button(activity);
        payButton.setText(getString("pay"));
        payButton.setOnClickListener(new PayClickListener(this, activity, params, callback));
        layout.addView(close);
        layout.addView(text);
        layout.addView(payButton);
        payDialog = new Dialog(activity);
        payDialog.setTitle(getString("pay_title"));
        payDialog.setContentView(layout);
        // Not cancelable, so the back key cannot dismiss it; the dialog is left through its
        // buttons.
        payDialog.setCancelable(false);
        payDialog.show();
    }

    void showProgressDialog(Activity activity) {
        // Kept in a field so dismissProgressDialog can close it; showing again without a dismiss
        // loses the first reference.
        progressDialog = ProgressDialog.show(activity, null, getString("paying"));
    }

    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulled so a repeated dismiss does nothing.
            progressDialog = null;
        }
    }

    void showPaySuccessDialog(Activity activity, JsonParams result) {
        // Both the dialog's own listener and the extra close button get the result, so either can
        // finish the payment with it.
        successDialog = new TipDialog(activity, getString("pay_success_title"), getString("pay_success"), null, null,
                new PaySuccessDialogListener(this, result));
        Button close = new Button(activity);
        close.setText(getString("close"));
        close.setOnClickListener(new PaySuccessCloseListener(this, result));
        successDialog.setView(close);
        successDialog.setCancelable(false);
        successDialog.show();
    }

    static void finishWithStatus(CmYyJdPlugin plugin, String message, PluginResult.Status status) {
        plugin.finish(new PluginResult(status, message));
    }

    /**
     * The cast to Object makes the call use PluginResult's Object constructor.
     */
    static void finishWithResult(CmYyJdPlugin plugin, JsonParams result, PluginResult.Status status) {
        plugin.finish(new PluginResult(status, (Object) result));
    }

    /** Hands the payment's one result to the frame and closes the success dialog. */
    private void finish(PluginResult result) {
        // The success dialog is closed on every outcome, not only after a success.
        if (successDialog != null) {
            successDialog.dismiss();
            successDialog = null;
        }
        // The handler is taken and cleared before it is called, so a second finish, e.g. from both
        // success-dialog listeners, reports nothing.
        PluginResultHandler h = handler;
        handler = null;
        if (h != null) h.onHandlePluginResult(result);
    }
}
