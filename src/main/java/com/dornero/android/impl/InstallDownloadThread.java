/*
 * Download thread started from the update dialog. On failure it shows the update_failed text as a
 * toast; on success it installs getTargetFile(), which after a complete download is the renamed
 * final file.
 */
package com.dornero.android.impl;

import android.app.Activity;

import com.s1.lib.utils.NetworkUtils;

final class InstallDownloadThread extends SkynetUpdateChecker.UpdateDownloadThread {
	
	final StartDownloadClickListener owner;
	
	InstallDownloadThread(StartDownloadClickListener owner, Activity activity, String url, boolean resumeEnabled) {
		// owner.owner.super(...) binds the inner UpdateDownloadThread to the outer
		// SkynetUpdateChecker.
		owner.owner.super(activity, url, resumeEnabled);
		this.owner = owner;
	}
	
	@Override
	protected final void onFailure() {
		owner.owner.skynetPlugin.makeToast(owner.owner.skynetPlugin.getString("update_failed"));
	}

	@Override
	public final void onSuccess(String filePath) {
		NetworkUtils.installApk(owner.owner.skynetPlugin.getApplicationContext(), getTargetFile());
	}
}
