package com.privebex.lib.plugin;

/** Receives the result of an asynchronous payment plugin call. */
public interface PluginResultHandler {
    void onHandlePluginResult(PluginResult result);
}
