package com.privebex.lib.plugin;

import com.s1.lib.plugin.PluginResult2;

/** The payment family's plugin result: PluginResult2's statuses, handed to a PluginResultHandler. */
public class PluginResult extends PluginResult2 {
    public PluginResult(Status status) {
        super(status);
    }

    public PluginResult(Status status, String message) {
        super(status, message);
    }

    public PluginResult(Status status, Object data) {
        super(status, data);
    }

    /** An OK result carrying the object. */
    public static PluginResult from(Object data) {
        return new PluginResult(Status.OK, data);
    }
}
