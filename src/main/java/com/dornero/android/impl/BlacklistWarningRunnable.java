/*
 * Shows a non-cancelable warning with appName placed between two resource strings. Its only button
 * goes to DismissExitClickListener, which closes the dialog and exits the SDK.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

final class BlacklistWarningRunnable implements Runnable {
	
	final String appName;
	final Activity act;
	
	BlacklistWarningRunnable(String appName, Activity act) {
		this.appName = appName;
		this.act = act;
	}
	
	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setCancelable(false);
		builder.setTitle(AppBlacklistChecker.resourceLoader.getString("TIPS"));
		builder.setMessage(AppBlacklistChecker.resourceLoader.getString("apk_blacklist_warning_1") + appName
				+ AppBlacklistChecker.resourceLoader.getString("apk_blacklist_warning_2"));
		builder.setPositiveButton(AppBlacklistChecker.resourceLoader.getString("EXIT"), new DismissExitClickListener(this));
		try {
			// A BadTokenException, thrown when act's window can no longer host a dialog, is
			// swallowed, so the warning is just skipped.
			builder.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}
}
