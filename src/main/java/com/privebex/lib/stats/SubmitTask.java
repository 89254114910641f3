/*
 * Lets EventStore.upload of one batch of event lines run on an executor as a Runnable.
 */
package com.privebex.lib.stats;

/** Uploads a batch of event lines. */
final class SubmitTask implements Runnable {
    final EventStore store;
    final String content;

    SubmitTask(EventStore store, String content) {
        this.store = store;
        this.content = content;
    }

    public void run() {
        store.upload(content);
    }
}
