/*
 * Stand-in for the Facebook SDK 3.x WebDialog (com.facebook.widget). It loads no Facebook page: it shows the
 * dialog's action and parameters with two buttons. Positive posts ("feed" answers a post_id) or sends the request
 * (answers a request id and the recipients of "to" or "suggestions" as to[i]); negative cancels.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Extends AlertDialog in this stub, unlike the SDK, whose WebDialog extends Dialog.
 */
public class WebDialog extends AlertDialog {
    private static int answers;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, final String action, final Bundle params, final OnCompleteListener listener) {
        super(context);
        StringBuilder text = new StringBuilder();
        for (String key : params.keySet()) {
            text.append(key).append(": ").append(params.getString(key)).append('\n');
        }
        setTitle(action);
        setMessage(text.toString().trim());
        setButton(BUTTON_POSITIVE, "feed".equals(action) ? "Share" : "Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle values = new Bundle();
                if ("feed".equals(action)) {
                    // Ids come from one running count shared by all dialogs, so the first answer
                    // is post_1 or request_1, whereas the SDK returns the ids Facebook assigns.
                    values.putString("post_id", "post_" + ++answers);
                } else {
                    values.putString("request", "request_" + ++answers);
                    String to = params.getString("to", params.getString("suggestions", ""));
                    String[] ids = to.isEmpty() ? new String[0] : to.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        values.putString("to[" + i + "]", ids[i]);
                    }
                }
                if (listener != null) {
                    listener.onComplete(values, null);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onComplete(null, new FacebookOperationCanceledException("cancelled"));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session is ignored here, unlike the SDK, which takes the app id and access token
         * from it.
         */
        public Builder(Context context, Session session, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params == null ? new Bundle() : params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, params, listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, "apprequests", params);
        }
    }
}
