package com.dornero.android.game;

import com.s1.lib.plugin.PluginResultHandler2;

/** Holds a result handler that may be set after the request that will answer it was sent. */
final class PendingCallbackHolder {
    PluginResultHandler2 callback;
}
