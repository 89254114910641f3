package com.dornero.android.activity.v3.impl;

/**
 * Outcome of an ActivityHandler's onCallback.
 */
public interface ActivityViewCallback {
    void onSuccess();

    void onError(String message);
}
