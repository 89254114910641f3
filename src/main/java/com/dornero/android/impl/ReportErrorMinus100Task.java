/*
 * Runnable that sends an ERROR result to the plugin result handler, carrying the message
 * UpdateManager.getErrorMessage returns for code -100 under the owner's plugin. The callback is
 * dereferenced directly, so it must be non-null.
 */
package com.dornero.android.impl;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class ReportErrorMinus100Task implements Runnable {
	
	final UpdateManager owner;

	final PluginResultHandler2 callback;
	
	ReportErrorMinus100Task(UpdateManager owner,
			PluginResultHandler2 callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		PluginResult2 pluginResult = new PluginResult2(PluginResult2.Status.ERROR, 
				UpdateManager.getErrorMessage(owner.plugin, -100));
		callback.onHandlePluginResult(pluginResult);
	}
}
