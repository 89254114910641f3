package com.dornero.android.activity.v3.dialog;

/**
 * A page that fails to load ends the view as the back key does before the page is shown.
 */
final class PageErrorRunnable implements Runnable {
	final WebDialogClient client;

	PageErrorRunnable(WebDialogClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.dialog.onBack();
		client.dialog.dismiss();
	}
}
