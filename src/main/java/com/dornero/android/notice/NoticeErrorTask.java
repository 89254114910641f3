package com.dornero.android.notice;

import com.s1.lib.plugin.PluginResult2;

/**
 * Created only when the callback is non-null. Hands the failed load's result on as it is.
 */
final class NoticeErrorTask implements Runnable {
	final NoticeFilterCallback holder;
	final PluginResult2 result;

	NoticeErrorTask(NoticeFilterCallback holder, PluginResult2 result) {
		this.holder = holder;
		this.result = result;
	}

	@Override
	public final void run() {
		holder.callback.onHandlePluginResult(this.result);
	}
}
