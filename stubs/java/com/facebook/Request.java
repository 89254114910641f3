/*
 * Stand-in for the Facebook SDK 3.x Request (com.facebook). It calls no Facebook server: /me answers, on the main
 * thread, a user built from the open session (an id from its token, named "Player " + id), or no user without one.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (session == null || !session.isOpened()) {
                    callback.onCompleted(null, new Response());
                    return;
                }
                final String id = String.valueOf(Math.abs(session.getAccessToken().hashCode()));
                callback.onCompleted(new GraphUser() {
                    public String getId() {
                        return id;
                    }

                    public String getName() {
                        return "Player " + id;
                    }
                }, new Response());
            }
        });
    }
}
