/*
 * Dialog button listener that ends the app through the SDK environment with exit code -1, ignoring
 * which button was pressed.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkEnvironment;

final class ExitClickListener implements DialogInterface.OnClickListener {
	
	final SkynetUpdateChecker owner;
	
	ExitClickListener(SkynetUpdateChecker owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SdkEnvironment.getInstance().exit(-1L);
	}
}
