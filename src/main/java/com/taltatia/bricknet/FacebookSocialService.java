/*
 * Shows the Facebook requests dialog and reports its outcome to a native callback identified by
 * nativecallbackptr. The three public methods build a Bundle of dialog parameters that differs in
 * the recipient key and the frictionless flag. OpenSessionThenShowDialog makes sure a session is
 * open, opening one with login UI if needed. ShowDialogWithoutNotificationBar then builds the
 * dialog on the UI thread of FacebookAndroid's activity. Each result goes through
 * RequestResultCallback under the shared native lock, using status codes also used by
 * FacebookAndroid's feed post.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.taltatia.mortar.NativeGameLib;

import java.util.ArrayList;

/**
 * Facebook request dialogs
 */
public class FacebookSocialService {

    // Request result status codes
    static final int STATUS_UNKNOWN = 0;
    static final int STATUS_CANCELLED = 1;
    static final int STATUS_SUCCESS = 2;
    /**
     * NOT_SIGNED_IN means no open session could be had; FAILED is set only by FacebookAndroid's
     * feed dialog.
     */
    static final int STATUS_NOT_SIGNED_IN = 3;
    static final int STATUS_FAILED = 4;
    
    public static void SuggestRequestToFriends(String friendids, String title, String message, String data, String actionType, String objectId, final int nativecallbackptr)
    {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("message", message);
        // The friend ids are passed as given under "suggestions", so the dialog offers them rather
        // than fixing the recipients.
        params.putString("suggestions", friendids);
        params.putString("data", data);
        // action_type and object_id are added only as a pair; if either is null or empty, both are
        // left out.
        if (actionType != null && !actionType.isEmpty() && objectId != null && !objectId.isEmpty()) {
            params.putString("action_type", actionType);
            params.putString("object_id", objectId);
        }
        
        // Open a session (if necessary) and then display the dialog.
        OpenSessionThenShowDialog(params, nativecallbackptr);
    }
    
    public static void SendRequestToFriend(String friendid, String title, String message, String data, String actionType, String objectId, final int nativecallbackptr) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("message", message);
        // "to" names the recipient directly, unlike "suggestions" in SuggestRequestToFriends.
        params.putString("to", friendid);
        params.putString("data", data);
        if (actionType != null && !actionType.isEmpty() && objectId != null && !objectId.isEmpty()) {
            params.putString("action_type", actionType);
            params.putString("object_id", objectId);
        }
        
        // Open a session (if necessary) and then display the dialog.
        OpenSessionThenShowDialog(params, nativecallbackptr);
    }
    
    public static void SendFrictionlessRequestToFriend(String friendid, String title, String message, String data, String actionType, String objectId, final int nativecallbackptr) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("message", message);
        params.putString("to", friendid);
        params.putString("data", data);
        // Turn on frictionless requests
        params.putString("frictionless", "1");
        if (actionType != null && !actionType.isEmpty() && objectId != null && !objectId.isEmpty()) {
            params.putString("action_type", actionType);
            params.putString("object_id", objectId);
        }
        
        // Open a session (if necessary) and then display the dialog.
        OpenSessionThenShowDialog(params, nativecallbackptr);
    }
    
    // Opens a session (if necessary) based on the previous permissions that were accepted 
    // and then displays the requests dialog.
    private static void OpenSessionThenShowDialog(final Bundle params, final int nativecallbackptr) {
        Session session = Session.getActiveSession();
        final Activity activity = FacebookAndroid.GetActivity();

        // With no open session, one is opened with login UI. Opened shows the dialog, and CLOSED
        // or CLOSED_LOGIN_FAILED report NOT_SIGNED_IN. Other states such as OPENING never call the
        // native callback. Each of the three answers once and removes the callback, so a later
        // token refresh or sign-out of the session doesn't answer this request again.
        if (session == null || !session.isOpened()) {
            // Create a new session and open it.
            Session.openActiveSession(activity,
                                      true, 
                                      new Session.StatusCallback() {
                @Override
                public void call(Session session,
                                 SessionState state,
                                 Exception exception) {
                    synchronized (NativeGameLib.GetSyncObj()) {
                        if (session.isOpened()) {
                            session.removeCallback(this);
                            ShowDialogWithoutNotificationBar(params, nativecallbackptr);
                        } else if (state == SessionState.CLOSED) {
                            session.removeCallback(this);
                            RequestResultCallback(STATUS_NOT_SIGNED_IN, nativecallbackptr, null, 0);
                        } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                            session.removeCallback(this);
                            RequestResultCallback(STATUS_NOT_SIGNED_IN, nativecallbackptr, null, 0);
                        }
                    }
                }            
            });
        } else {
            // session is opened, just show the dialog
            ShowDialogWithoutNotificationBar(params, nativecallbackptr);
        }
    }
    
    // Shows the request dialog with the specified params full screen (without the notification bar).
    private static void ShowDialogWithoutNotificationBar(final Bundle params, final int nativecallbackptr) {
        // Checked again because this also runs from the session callback; without an open session
        // the native side still gets an answer.
        if (Session.getActiveSession() == null 
            || !Session.getActiveSession().isOpened()) 
        {
            RequestResultCallback(STATUS_NOT_SIGNED_IN, nativecallbackptr, null, 0);
            return;
        }

        final Activity activity = FacebookAndroid.GetActivity();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                WebDialog feedDialog = (
                    new WebDialog.RequestsDialogBuilder(activity,
                                                        Session.getActiveSession(),
                                                        params))
                        .setOnCompleteListener(new OnCompleteListener() {
    
                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                // A cancel gives CANCELLED, but any other error gives UNKNOWN
                                // rather than FAILED.
                                if (error != null) {
                                    if (error instanceof FacebookOperationCanceledException) {
                                        RequestResultCallback(STATUS_CANCELLED, nativecallbackptr, null, 0);
                                    }
                                    else {
                                        RequestResultCallback(STATUS_UNKNOWN, nativecallbackptr, null, 0);
                                    }
                                } else {
                                    // A dialog that finishes without values is treated as
                                    // cancelled.
                                    if (values == null) {
                                        RequestResultCallback(STATUS_CANCELLED, nativecallbackptr, null, 0);
                                    } else {
                                        ArrayList<String> recips = new ArrayList<String>();
                                        int i = 0;
                                        // Recipients come from keys "to[0]", "to[1]" and so on up
                                        // to the first missing index, so with to[0] and to[1]
                                        // present, two ids are passed.
                                        while (values.containsKey("to["+i+"]")) {
                                            recips.add(values.getString("to["+i+"]"));
                                            ++i;
                                        }
                                        String[] recipids = recips.toArray(new String[recips.size()]);
                                        // A "request" id marks a sent request. Without it the
                                        // status is UNKNOWN, but any recipients found are still
                                        // passed.
                                        if (values.getString("request") != null) {
                                            RequestResultCallback(STATUS_SUCCESS, nativecallbackptr, recipids, recips.size());
                                        } else {
                                            RequestResultCallback(STATUS_UNKNOWN, nativecallbackptr, recipids, recips.size());
                                        }
                                    }
                                }
                            }
    
                        })
                        .build();
            
                // The full-screen flag hides the notification bar, as the method name says.
                Window dialog_window = feedDialog.getWindow();
                dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                feedDialog.show();
            }
        });
    }
    
    // Passes the request send status back to the native side
    private static native void RequestResultCallbackNative(int status, int nativecallbackptr, String[] recipids, int numrecips);
    
    // Calls the native callback while holding the sync object
    public static void RequestResultCallback(int status, int nativecallbackptr, String[] recipids, int numrecips) {
        // The lock is reentrant, so calls from the session callback, which already holds it, do
        // not block.
        synchronized (NativeGameLib.GetSyncObj()) {
            RequestResultCallbackNative(status, nativecallbackptr, recipids, numrecips);
        }
    }
}
