/*
 * Forwards the billing SDK's exit-dialog outcome to the plugin result handler: cancelling reports
 * CANCEL and confirming reports OK.
 */
package com.privebex.android.payment.cm;

import cn.cmgame.billing.api.GameInterface;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

final class ExitCallbackHandler implements GameInterface.GameExitCallback {
    final CmccPlugin plugin;
    final PluginResultHandler handler;

    ExitCallbackHandler(CmccPlugin plugin, PluginResultHandler handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    /**
     * With a null handler, both callbacks do nothing.
     */
    public final void onCancelExit() {
        if (this.handler != null) {
            PluginResult result = new PluginResult(PluginResult.Status.CANCEL);
            this.handler.onHandlePluginResult(result);
        }
    }

    /**
     * The handler is called directly on the SDK's callback thread. There is no runOnUiThread hop
     * as in PayCallbackHandler.
     */
    public final void onConfirmExit() {
        if (this.handler != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            this.handler.onHandlePluginResult(result);
        }
    }
}
