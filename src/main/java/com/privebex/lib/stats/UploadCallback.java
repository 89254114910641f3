package com.privebex.lib.stats;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * After an upload: sent lines leave the saved events, on the store's single thread as its save tasks, so the
 * read-modify-write of the saved events never overlaps; lines that failed are saved for a later upload.
 */
final class UploadCallback implements HttpClientHelper.BoolCallback, Runnable {
    final EventStore store;
    final String content;

    UploadCallback(EventStore store, String content) {
        this.store = store;
        this.content = content;
    }

    public void onResult(boolean success) {
        if (!success) {
            store.storeEvent(content);
        } else if (store.prefs != null) {
            store.execute(this);
        }
    }

    public void run() {
        Set<String> saved = new LinkedHashSet<String>(Arrays.asList(store.prefs.getString(store.eventsKey, "").split("\n")));
        saved.removeAll(Arrays.asList(content.split("\n")));
        saved.remove("");
        StringBuilder sb = new StringBuilder();
        for (String line : saved) sb.append(line).append('\n');
        store.prefs.edit().putString(store.eventsKey, sb.toString()).commit();
    }
}
