/*
 * Stand-in for the Facebook SDK 3.x Session (com.facebook). It calls no Facebook server: opening with login UI
 * signs in at once, with a token built from the app id of the manifest's com.facebook.sdk.ApplicationId meta-data,
 * valid 60 days, unless test code sets failure, the exception that the login then fails with (CLOSED_LOGIN_FAILED);
 * without login UI nothing is cached to reopen, so no session opens. Each state change goes to the session's callbacks.
 */
package com.facebook;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {
    private static Session active;
    public static Exception failure;
    /** Callbacks of resumed UiLifecycleHelpers, told of each state change of the active session. */
    static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String token;
    private Date expires;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return active;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        String appId = "";
        try {
            appId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (Exception e) {
            // no meta-data: an empty app id
        }
        Session session = active = new Session();
        if (callback != null) {
            session.callbacks.add(callback);
        }
        session.change(SessionState.OPENING);
        if (failure != null) {
            session.change(SessionState.CLOSED_LOGIN_FAILED, failure);
            return session;
        }
        session.token = "token-" + appId;
        session.expires = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
        session.change(SessionState.OPENED);
        return session;
    }

    private void change(SessionState newState) {
        change(newState, null);
    }

    private void change(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
        if (this == active) {
            for (StatusCallback callback : new ArrayList<StatusCallback>(helperCallbacks)) {
                callback.call(this, newState, exception);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return token;
    }

    public Date getExpirationDate() {
        return expires;
    }

    public void closeAndClearTokenInformation() {
        token = null;
        expires = null;
        change(SessionState.CLOSED);
    }
}
