/*
 * Receives the outcome of ShareManager.downloadImage and in both cases shares the template text
 * through plugin.shareWeiXin, only telling it whether the image was downloaded. A failed download
 * therefore does not fail the share. An exception from shareWeiXin becomes an ERROR carrying the
 * localized failure string.
 */
package com.dornero.android.weixin;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/** After the template's image download: shares the template, with its image or else the default one. */
final class ShareCallback implements ServerCallback {
    final WeixinPlugin plugin;
    final int shareType;
    final String info;
    final PluginResultHandler2 handler;

    ShareCallback(WeixinPlugin plugin, int shareType, String info, PluginResultHandler2 handler) {
        this.plugin = plugin;
        this.shareType = shareType;
        this.info = info;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object path) {
        share(true);
    }

    @Override
    public void onError(ServerError error) {
        share(false);
    }

    private void share(boolean hasImage) {
        try {
            plugin.shareWeiXin(shareType, info, hasImage, handler);
        } catch (Exception e) {
            fail(plugin, handler);
        }
    }

    /** Answers the share's failure. */
    static void fail(WeixinPlugin plugin, PluginResultHandler2 handler) {
        // Static so that ShareInfoCallback can report its own failures with the same ERROR result.
        plugin.post(new ResultRunnable(plugin, handler,
                new PluginResult2(PluginResult2.Status.ERROR, plugin.getString("weixin_share_status_failure"))));
    }
}
