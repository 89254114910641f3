/*
 * Runnable that sends an ERROR result to the plugin result handler, carrying the message
 * UpdateManager.getErrorMessage gives for code 0 under the owner's plugin. The callback is
 * dereferenced directly, so it must be non-null.
 */
package com.dornero.android.impl;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class ReportErrorZeroTask implements Runnable {
	
	final UpdateManager owner;

	final PluginResultHandler2 callback;
	
	ReportErrorZeroTask(UpdateManager owner,
			PluginResultHandler2 callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		PluginResult2 pluginResult = new PluginResult2(PluginResult2.Status.ERROR, 
				UpdateManager.getErrorMessage(owner.plugin, 0));
		callback.onHandlePluginResult(pluginResult);
	}
}
