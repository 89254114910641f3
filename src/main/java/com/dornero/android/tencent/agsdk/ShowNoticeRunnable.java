/*
 * Shows the notice from the older cached config held by GameConfigCallback, after its refresh
 * request has failed.
 */
package com.dornero.android.tencent.agsdk;

final class ShowNoticeRunnable implements Runnable {
	final GameConfigCallback callback;
	
	ShowNoticeRunnable(GameConfigCallback callback) {
		this.callback = callback;
	}
	@Override
	public final void run() {
		callback.plugin.startShowAGSDKNotice(callback.activity,
				callback.noticeType, callback.notice,
				callback.configJson);
	}
}
