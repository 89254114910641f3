/*
 * Shows the notice from the freshly fetched response, using the activity, type and text held by
 * GameConfigCallback.
 */
package com.dornero.android.tencent.agsdk;

final class ShowNoticeWithConfigRunnable implements Runnable {
	final GameConfigCallback callback;
	final Object result;
	
	ShowNoticeWithConfigRunnable(GameConfigCallback callback, Object result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public final void run() {
		callback.plugin.startShowAGSDKNotice(callback.activity,
				callback.noticeType, callback.notice,
				result.toString());
	}
}
