package com.dornero.android.activity.v3.dialog;

/**
 * A page that fails to load cancels the dialog, which ends the view as backing out does.
 */
final class FlowPageErrorRunnable implements Runnable {
	final FlowOrderWebClient client;

	FlowPageErrorRunnable(FlowOrderWebClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.dialog.cancel();
	}
}
