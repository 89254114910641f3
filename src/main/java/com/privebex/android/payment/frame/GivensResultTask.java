/*
 * Carries a PluginResult fixed at construction and passes it to the handler on whatever thread
 * runs the task.
 */
package com.privebex.android.payment.frame;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

/** Hands a givens list result to the caller's handler. */
final class GivensResultTask implements Runnable {
    final GivensSyncer syncer;
    final PluginResultHandler handler;
    final PluginResult result;

    GivensResultTask(GivensSyncer syncer, PluginResultHandler handler, PluginResult result) {
        this.syncer = syncer;
        this.handler = handler;
        this.result = result;
    }

    public void run() {
        // Running the task more than once delivers the same result again.
        handler.onHandlePluginResult(result);
    }
}
