package com.dornero.android;

/** A notice for the game; its text is what the game shows. */
public class SkynetNotice {
    public String id;
    public String content;

    @Override
    public String toString() {
        return content;
    }
}
