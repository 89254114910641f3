package com.dornero.android;

/** The logged-in user as the game sees it. */
public class SkynetUser {
    public String userID;
    public String username;
    public String avatarUrl;
}
