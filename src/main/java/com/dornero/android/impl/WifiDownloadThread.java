/*
 * Download thread that answers the user, not a callback: failure shows the update_failed toast,
 * success opens showInstallDialog with the update info and file path.
 */
package com.dornero.android.impl;

import android.app.Activity;

import com.dornero.android.impl.bean.UpdateInfo;

final class WifiDownloadThread extends SkynetUpdateChecker.UpdateDownloadThread {
	
	final SkynetUpdateChecker owner;
	final UpdateInfo info;
	
	WifiDownloadThread(SkynetUpdateChecker owner, Activity activity, String url, boolean resumeEnabled, UpdateInfo info) {
		// UpdateDownloadThread is an inner class, so owner supplies its enclosing instance.
		owner.super(activity, url, resumeEnabled);
		this.owner = owner;
		this.info = info;
	}
	
	@Override
	protected final void onFailure() {
		owner.skynetPlugin.makeToast(owner.skynetPlugin.getString("update_failed"));
	}

	@Override
	public final void onSuccess(String filePath) {
		owner.showInstallDialog(info, filePath);
	}
}
