/*
 * Makes the dialog's progress bar visible when run; unlike PageStartedRunnable it does not check
 * whether the web view is showing.
 */
package com.dornero.android.activity.v3.dialog;

import android.view.View;

/**
 * Shows the spinner while a page loads.
 */
final class FlowPageStartedRunnable implements Runnable {
	final FlowOrderWebClient client;

	FlowPageStartedRunnable(FlowOrderWebClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.dialog.progressBar.setVisibility(View.VISIBLE);
	}
}
