package com.dornero.android;

/** The game's app key and secret, handed to Skynet.initialize. */
public class SkynetSettings {
    public final String appKey;
    public final String appSecret;

    public SkynetSettings(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
