/*
 * Posts a ResultRunnable through the plugin, so the caller's handler hears CANCEL with a map that
 * holds only extra_info.
 */
package com.dornero.android.user.sina;

import android.content.DialogInterface;

import com.dornero.android.weixin.ResultRunnable;
import com.s1.lib.plugin.PluginResult2;

import java.util.HashMap;
import java.util.Map;

/** Cancelling the login panel answers CANCEL {extra_info}. */
final class PanelCancelListener implements DialogInterface.OnCancelListener {
    final SinaPlugin plugin;

    PanelCancelListener(SinaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Map<String, Object> map = new HashMap<String, Object>();
        // extra_info is included even on cancel, as in the OK and ERROR maps that
        // IdsTokenResultCallback builds.
        map.put("extra_info", plugin.extraInfo);
        plugin.post(new ResultRunnable(plugin, plugin.callback, new PluginResult2(PluginResult2.Status.CANCEL, map)));
    }
}
