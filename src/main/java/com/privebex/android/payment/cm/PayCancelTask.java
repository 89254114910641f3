/*
 * Runnable that reports a cancelled China Mobile billing to the caller's handler, if there is one,
 * then unregisters the plugin's SMS receiver.
 */
package com.privebex.android.payment.cm;

import com.privebex.lib.plugin.PluginResult;

/** Reports the billing as cancelled (result code 3). */
final class PayCancelTask implements Runnable {
    final PayCallbackHandler payCallback;

    PayCancelTask(PayCallbackHandler payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public final void run() {
        if (this.payCallback.handler != null) {
            this.payCallback.handler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
        }
        // Runs even without a handler, so the receiver is removed and the no-SMS statistic is
        // checked on every cancel.
        this.payCallback.plugin.unregisterSmsReceiver();
    }
}
