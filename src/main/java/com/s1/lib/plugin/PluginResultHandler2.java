package com.s1.lib.plugin;

/** Receives the result of an asynchronous plugin call. */
public interface PluginResultHandler2 {
    void onHandlePluginResult(PluginResult2 result);
}
