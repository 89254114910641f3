package com.privebex.android;

/** The game's logged-in account, as it tells the payment SDK. */
public class PriveBexAccount {
    public final String id;
    public final String name;
    public final String token;
    public final String extra;

    public PriveBexAccount(String id, String name, String token, String extra) {
        this.id = id;
        this.name = name;
        this.token = token;
        this.extra = extra;
    }
}
