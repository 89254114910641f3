package com.dornero.android.activity.v3.dialog;

import android.view.View;

/**
 * Hides the spinner once the page has loaded.
 */
final class FlowPageFinishedRunnable implements Runnable {
	final FlowOrderWebClient client;

	FlowPageFinishedRunnable(FlowOrderWebClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.dialog.progressBar.setVisibility(View.GONE);
	}
}
