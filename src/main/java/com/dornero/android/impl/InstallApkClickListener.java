/*
 * On click, starts installing the already downloaded apk at the stored path, passing the plugin's
 * application context instead of the dialog's or an activity's context.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.utils.NetworkUtils;

import java.io.File;

final class InstallApkClickListener implements DialogInterface.OnClickListener {
	
	final SkynetUpdateChecker owner;
	final String apkPath;
	
	InstallApkClickListener(SkynetUpdateChecker owner, String apkPath) {
		this.owner = owner;
		this.apkPath = apkPath;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		NetworkUtils.installApk(owner.skynetPlugin.getApplicationContext(), new File(apkPath));
	}
}
