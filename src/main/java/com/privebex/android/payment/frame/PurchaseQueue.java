package com.privebex.android.payment.frame;

import android.util.SparseArray;

import com.privebex.lib.plugin.PluginResultHandler;

/** The game's result handlers of the purchases under way, by transaction id. */
class PurchaseQueue {
    private final SparseArray<PluginResultHandler> handlers = new SparseArray<PluginResultHandler>();

    synchronized void enqueue(int transactionId, String identifier, PluginResultHandler handler) {
        handlers.put(transactionId, handler);
    }

    /** The handler of a finished transaction, removed. */
    synchronized PluginResultHandler take(int transactionId) {
        PluginResultHandler handler = handlers.get(transactionId);
        handlers.remove(transactionId);
        return handler;
    }

    /** The handler of a transaction whose order was created: it stays for the final result. */
    synchronized PluginResultHandler takeCreated(int transactionId) {
        return handlers.get(transactionId);
    }
}
