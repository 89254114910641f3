package com.dornero.android.activity.v3.dialog;

import android.view.View;

/**
 * Shows the spinner while the page is still hidden.
 */
final class PageStartedRunnable implements Runnable {
	final WebDialogClient client;

	PageStartedRunnable(WebDialogClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		if (client.dialog.webView.getVisibility() != View.VISIBLE) {
			client.dialog.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
