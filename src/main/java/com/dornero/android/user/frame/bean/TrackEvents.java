package com.dornero.android.user.frame.bean;

/** Tracker event ids of the user plugin. */
public final class TrackEvents {
    public static final int REGISTER_FAILED = 1013;

    private TrackEvents() {
    }
}
