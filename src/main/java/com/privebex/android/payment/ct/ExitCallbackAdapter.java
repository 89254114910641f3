/*
 * Bridges the exit callback of CheckTool.exit to a PluginResultHandler. A cancel is reported as
 * CANCEL and an exit as OK, each with no data. A null handler makes both calls do nothing.
 */
package com.privebex.android.payment.ct;

import cn.play.dserv.ExitCallBack;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

final class ExitCallbackAdapter implements ExitCallBack {
	final TelecomPlugin plugin;
	final PluginResultHandler handler;
	
	ExitCallbackAdapter(TelecomPlugin plugin, PluginResultHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

    public final void cancel() {
        if (handler != null) {
            PluginResult result = new PluginResult(PluginResult.Status.CANCEL);
            handler.onHandlePluginResult(result);
        }
    }

    public final void exit() {
        if (handler != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            handler.onHandlePluginResult(result);
        }
    }
}
