package com.privebex.android.payment.frame;

import com.privebex.lib.plugin.PluginResultHandler;

/** Asks again for the givens list once syncing restarted: the call waits for the givens. */
final class GivensPendingTask implements Runnable {
    final GivensSyncer syncer;
    final PluginResultHandler handler;

    GivensPendingTask(GivensSyncer syncer, PluginResultHandler handler) {
        this.syncer = syncer;
        this.handler = handler;
    }

    public void run() {
        syncer.getGivensListForProduct(handler);
    }
}
