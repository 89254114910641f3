/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper (com.facebook): follows the activity's lifecycle. While the
 * activity is resumed, each state change of the active session reaches its callback too, after the session's own.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (callback != null && !Session.helperCallbacks.contains(callback)) {
            Session.helperCallbacks.add(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
        Session.helperCallbacks.remove(callback);
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
