/*
 * Drives the download thread's progress dialog on the looper given, by msg.what: 0 shows it, 1
 * updates it, 2 closes and calls onSuccess, -1 closes quietly, -2 toasts msg.obj and calls
 * onFailure.
 */
package com.dornero.android.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DownloadProgressHandler extends Handler {
	
	final SkynetUpdateChecker.UpdateDownloadThread thread;
	
	DownloadProgressHandler(SkynetUpdateChecker.UpdateDownloadThread thread, Looper looper) {
		super(looper);
		this.thread = thread;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			thread.progressDialog.show();
			break;
		case 1:
			// Lengths are bytes shown in KiB: 5,242,880 total gives max 5120, and a partial
			// kilobyte rounds down.
			thread.progressDialog.setMax((int) (thread.totalLength / 1024));
			thread.progressDialog.setProgress((int) (thread.downloadedLength / 1024));
			break;
		case 2:
			thread.progressDialog.dismiss();
			thread.onSuccess(thread.getTargetFile().getAbsolutePath());
			break;
		case -1:
			thread.progressDialog.dismiss();
			break;
		case -2:
			thread.progressDialog.dismiss();
			SkynetPlugin.getInstance().makeToast((String) msg.obj);
			thread.onFailure();
			break;
		}
	}
}
