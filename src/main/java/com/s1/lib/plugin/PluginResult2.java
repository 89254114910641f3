/*
 * Carries one plugin call outcome: a Status plus an optional message and data. The String
 * constructor stores the text as both message and data. The Object constructor stores the object
 * as data and its toString as message, so getMessage yields text either way. success wraps data
 * with OK, and toString gives for example "ERROR: timeout".
 */
package com.s1.lib.plugin;

/** The result a plugin hands to a PluginResultHandler2: a status with a message or data. */
public class PluginResult2 {
    public enum Status {
        OK, ERROR, CANCEL, WAIT, CREATED_ORDER
    }

    private final Status status;
    private final String message;
    private final Object data;

    public PluginResult2(Status status) {
        this(status, null, null);
    }

    public PluginResult2(Status status, String message) {
        this(status, message, message);
    }

    public PluginResult2(Status status, Object data) {
        this(status, data == null ? null : data.toString(), data);
    }

    private PluginResult2(Status status, String message, Object data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public static PluginResult2 success(Object data) {
        return new PluginResult2(Status.OK, data);
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return status + (message == null ? "" : ": " + message);
    }
}
