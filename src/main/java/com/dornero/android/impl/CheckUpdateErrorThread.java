/*
 * Logs a failed update check and, only when the checker holds a callback, posts
 * ReportUpdateCheckErrorTask through the plugin so the failure reaches it.
 */
package com.dornero.android.impl;

import com.privebex.lib.util.LogUtil;
import com.s1.lib.internal.ServerError;

final class CheckUpdateErrorThread extends Thread {
	
	final SkynetUpdateChecker owner;
	final ServerError error;
	
	CheckUpdateErrorThread(SkynetUpdateChecker owner, ServerError error) {
		this.owner = owner;
		this.error = error;
	}
	
	@Override
	public final void run() {
		LogUtil.warn("CheckCallbackImpl", "check update failed: " + error);
		if (owner.callback != null) {
			owner.skynetPlugin.post(new ReportUpdateCheckErrorTask(owner));
		}
	}
}
