/*
 * On click, passes the downloaded APK at apkPath to NetworkUtils.installApk with the application
 * context, then reports OK carrying that path to the checker's callback when one is set.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.utils.NetworkUtils;

import java.io.File;

final class InstallApkV2ClickListener implements DialogInterface.OnClickListener {
	
	final SkynetUpdateChecker owner;
	final String apkPath;
	
	InstallApkV2ClickListener(SkynetUpdateChecker owner, String apkPath) {
		this.owner = owner;
		this.apkPath = apkPath;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		NetworkUtils.installApk(owner.skynetPlugin.getApplicationContext(), new File(apkPath));
		if (owner.callback != null) {
			owner.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK, apkPath));
		}
	}
}
