/*
 * Download thread of the callback path: success opens showInstallDialogV2 with the file path. On
 * failure, and only when the checker has a callback, ReportUpdateCheckErrorTask runs inline in the
 * caller instead of being posted.
 */
package com.dornero.android.impl;

import android.app.Activity;

import com.dornero.android.impl.bean.UpdateInfo;

final class WifiDownloadV2Thread extends SkynetUpdateChecker.UpdateDownloadThread {
	
	final SkynetUpdateChecker owner;
	final UpdateInfo info;
	
	WifiDownloadV2Thread(SkynetUpdateChecker owner, Activity activity, String url, boolean resumeEnabled, UpdateInfo info) {
		owner.super(activity, url, resumeEnabled);
		this.owner = owner;
		this.info = info;
	}
	
	@Override
	protected final void onFailure() {
		if (owner.callback != null) {
			new ReportUpdateCheckErrorTask(owner).run();
		}
	}

	@Override
	public final void onSuccess(String filePath) {
		owner.showInstallDialogV2(filePath);
	}
}
