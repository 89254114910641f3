package com.dornero.android.notice;

import android.app.Activity;

import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.dornero.android.notice.dialog.NoticeDialog;

/**
 * Posted by showNotice after the delay: shows the notice dialog over the current activity. With no
 * activity, or no notice left to show, it reports CANCEL.
 */
final class ShowNoticeTask implements Runnable {
	final NoticePlugin plugin;
	final PluginResultHandler2 callback;
	final Boolean showFlag;

	ShowNoticeTask(NoticePlugin plugin, PluginResultHandler2 callback, Boolean showFlag) {
		this.plugin = plugin;
		this.callback = callback;
		this.showFlag = showFlag;
	}

	@Override
	public final void run() {
		Activity activity = SdkEnvironment.getInstance().getCurrentActivity();
		if ((activity != null) && (this.plugin.getNoticeContent(this.showFlag.booleanValue()).size() > 0)) {
			new NoticeDialog(activity, this.callback, this.showFlag.booleanValue()).show();
		} else if (this.callback != null) {
			this.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.CANCEL));
		}
	}
}
