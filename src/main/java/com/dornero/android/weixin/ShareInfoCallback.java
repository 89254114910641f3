/*
 * Takes the template text from the server, reads the image URL for its share type and starts the
 * download. The download chains to a ShareCallback that carries the same template and handler. Bad
 * template JSON, a failure to start the download, or a server error skips the share and answers
 * ERROR through ShareCallback.fail. The class is not final, so RedPackageCallback reuses all of
 * this.
 */
package com.dornero.android.weixin;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler2;

/** With a share template from the server: fetches its image, then ShareCallback shares it. */
class ShareInfoCallback implements ServerCallback {
    final WeixinPlugin plugin;
    final int shareType;
    final PluginResultHandler2 handler;

    ShareInfoCallback(WeixinPlugin plugin, int shareType, PluginResultHandler2 handler) {
        this.plugin = plugin;
        this.shareType = shareType;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        String info = (String) result;
        try {
            ShareManager.getInstance().downloadImage(shareType, ShareManager.imageUrlOf(shareType, info),
                    new ShareCallback(plugin, shareType, info, handler));
        } catch (Exception e) {
            ShareCallback.fail(plugin, handler);
        }
    }

    @Override
    public void onError(ServerError error) {
        ShareCallback.fail(plugin, handler);
    }
}
