/*
 * Dialog button listener that asks the given update download thread to cancel its download.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

final class CancelDownloadClickListener implements DialogInterface.OnClickListener {
	
	final SkynetUpdateChecker.UpdateDownloadThread thread;
	
	CancelDownloadClickListener(SkynetUpdateChecker.UpdateDownloadThread thread) {
		this.thread = thread;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		thread.cancel();
	}
}
