/*
 * Negative-button listener for the install dialog. For a forced update it exits through the SDK
 * environment with -1; otherwise it does nothing, and the dialog simply closes as usual.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkEnvironment;
import com.dornero.android.impl.bean.UpdateInfo;

final class ForceExitClickListener implements DialogInterface.OnClickListener {
	
	final SkynetUpdateChecker owner;
	final UpdateInfo info;
	
	ForceExitClickListener(SkynetUpdateChecker owner, UpdateInfo info) {
		this.owner = owner;
		this.info = info;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (info.is_force) {
			SdkEnvironment.getInstance().exit(-1L);
		}
	}
}
