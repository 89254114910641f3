package com.dornero.android.notice;

import com.s1.lib.plugin.PluginResult2;

/**
 * Created only when the callback is non-null. Hands the filtered notices, a JSON array, on as OK.
 */
final class NoticeResultTask implements Runnable {
	final NoticeFilterCallback holder;
	final String data;

	NoticeResultTask(NoticeFilterCallback holder, String data) {
		this.holder = holder;
		this.data = data;
	}

	@Override
	public final void run() {
		holder.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK, this.data));
	}
}
