/*
 * Lets EventStore's upload of saved events be handed to an executor as a Runnable.
 */
package com.privebex.lib.stats;

/** Uploads the saved event lines. */
final class FlushTask implements Runnable {
    final EventStore store;

    FlushTask(EventStore store) {
        this.store = store;
    }

    public void run() {
        store.uploadSavedEvents();
    }
}
