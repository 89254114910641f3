/*
 * Runnable that reports a failed China Mobile billing as ERROR, with no message, to the handler
 * when one was given, then unregisters the SMS receiver.
 */
package com.privebex.android.payment.cm;

import com.privebex.lib.plugin.PluginResult;

/** Reports the billing as failed (result code other than 1, 3 and 4). */
final class PayFailTask implements Runnable {
    final PayCallbackHandler payCallback;

    PayFailTask(PayCallbackHandler payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public final void run() {
        if (this.payCallback.handler != null) {
            this.payCallback.handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
        // Runs after the handler, so the receiver is removed and the unsent-SMS statistic is
        // checked even when no handler exists.
        this.payCallback.plugin.unregisterSmsReceiver();
    }
}
