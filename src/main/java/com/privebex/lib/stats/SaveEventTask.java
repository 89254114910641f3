/*
 * Merges one chunk of event text into the stored text under the store's key, dropping duplicate
 * lines. It runs on EventStore's executor. When prefs is null, the chunk goes to
 * EventStore.pendingEvents and leaves with the next addEvent.
 */
package com.privebex.lib.stats;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.privebex.lib.util.LogUtil;

final class SaveEventTask implements Runnable {
	final String event;
	final EventStore store;

	SaveEventTask(EventStore store, String event) {
		this.store = store;
		this.event = event;
	}

	@Override
	public final void run() {
		LogUtil.debug(store.tag, "event  == " + event);
		if (store.prefs != null) {
			String oldContent = store.prefs == null ? "" : store.prefs
					.getString(store.eventsKey, "");

			String newContent = oldContent + event;

			// 去重
			Set<String> uniques = new HashSet<String>();
			// Plain concatenation works because every written line ends in a newline. For example,
			// stored "a\nb\n" plus "b\nc\n" splits into a, b, b, c and keeps {a, b, c}, in HashSet
			// order rather than arrival order.
			String[] lines = newContent.split("\n");
			for (String item : lines) {
				LogUtil.debug(store.tag, "event  item  == " + item);
				uniques.add(item);
			}
			LogUtil.debug(store.tag, "event  == " + uniques);
			StringBuilder sb = new StringBuilder();
			Iterator<String> it = uniques.iterator();
			while (it.hasNext()) {
				sb.append(it.next() + "\n");
			}
			// commit writes synchronously, which is acceptable here because the task runs on the
			// executor thread rather than the caller's.
			store.prefs.edit()
					.putString(store.eventsKey, sb.toString()).commit();
		} else {
			EventStore.pendingEvents.add(event);
		}
	}
}
