package com.dornero.android.weixin;

import com.s1.lib.plugin.PluginResultHandler2;

/** A red package from the server is a share template: shared as ShareInfoCallback shares one, with the pay name as the share type. */
final class RedPackageCallback extends ShareInfoCallback {
    RedPackageCallback(WeixinPlugin plugin, int shareType, PluginResultHandler2 handler) {
        super(plugin, shareType, handler);
    }
}
