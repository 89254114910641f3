/*
 * Runnable that sends an OK result carrying the stored message to the plugin result handler on
 * whatever thread runs it. The callback is dereferenced directly, so it must be non-null when the
 * task runs.
 */
package com.dornero.android.impl;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class ReportOkResultTask implements Runnable {
	
	final UpdateManager owner;

	final String message;
	final PluginResultHandler2 callback;

	ReportOkResultTask(UpdateManager owner, String message,
			PluginResultHandler2 callback) {
		this.owner = owner;
		this.message = message;
		this.callback = callback;
	}

	@Override
	public final void run() {
		PluginResult2 pluginResult = new PluginResult2(PluginResult2.Status.OK, 
				message);
		callback.onHandlePluginResult(pluginResult);
	}
}
