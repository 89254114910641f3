/*
 * Button listener that asks SdkEnvironment to exit with code -1 when clicked.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkEnvironment;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SdkEnvironment.getInstance().exit(-1L);
	}
}
