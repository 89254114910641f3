/*
 * On confirm, starts a WifiDownloadV2Thread for the update's URL over the current activity with
 * resume enabled. With no current activity nothing starts and the checker's callback hears
 * nothing.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.content.DialogInterface;

import com.s1.lib.internal.SdkEnvironment;
import com.dornero.android.impl.bean.UpdateInfo;

final class DownloadConfirmClickListener implements DialogInterface.OnClickListener {
	
	final SkynetUpdateChecker owner;
	final UpdateInfo info;
	
	DownloadConfirmClickListener(SkynetUpdateChecker owner, UpdateInfo info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Activity act = SdkEnvironment.getInstance().getCurrentActivity();
		if (act != null) {
			new WifiDownloadV2Thread(owner, act, info.url, true, info).start();
		}
	}
}
