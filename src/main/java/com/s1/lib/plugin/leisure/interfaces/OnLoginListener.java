package com.s1.lib.plugin.leisure.interfaces;

/** A plugin told that the user plugin has logged a user in. */
public interface OnLoginListener {
    void onUserLoggedIn(UserInterface user);
}
