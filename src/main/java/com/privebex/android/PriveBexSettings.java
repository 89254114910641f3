package com.privebex.android;

/** The game's keys for the payment SDK. */
public class PriveBexSettings {
    public final String appId;
    public final String appKey;
    public final String channel;

    public PriveBexSettings(String appId, String appKey, String channel) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
    }
}
