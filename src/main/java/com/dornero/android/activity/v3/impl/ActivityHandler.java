package com.dornero.android.activity.v3.impl;

import android.app.Activity;

import java.util.Map;

/**
 * Serves the native activities of one type: opens their view and takes the game data reported for them.
 */
public interface ActivityHandler {
    void launch(Activity activity, int activityId, ActivityCallback callback);

    void onCallback(String type, Map<String, String> params, ActivityViewCallback callback);
}
