/*
 * Button of the blacklist warning: the dialog is dismissed first, then SdkEnvironment is asked to
 * exit with code 0.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkEnvironment;

final class DismissExitClickListener implements DialogInterface.OnClickListener {
	
	final BlacklistWarningRunnable owner;

	DismissExitClickListener(BlacklistWarningRunnable owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SdkEnvironment.getInstance().exit(0L);
	}
}
