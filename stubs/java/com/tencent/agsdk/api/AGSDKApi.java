/*
 * Keeps the activity last passed to onCreate or onResume and shows at most one notice bar at a
 * time on its window, ignoring the notice type; the listener hears each show and hide.
 */
package com.tencent.agsdk.api;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.agsdk.module.notice.eMSG_NOTICETYPE;

/**
 * Stand-in for the Tencent AGSDK (com.tencent.agsdk.api.AGSDKApi): showNotice shows the text as a
 * bar at the top of the activity given to onCreate, hideNoticeBar removes it; both print the text. The other lifecycle
 * calls only follow the activity.
 */
public final class AGSDKApi {
    private static Activity activity;
    private static AGSDKListener listener;
    private static TextView bar;

    private AGSDKApi() {
    }

    public static void onCreate(Activity a) {
        activity = a;
    }

    public static void onRestart(Activity a) {
    }

    public static void onResume(Activity a) {
        activity = a;
    }

    public static void onPause(Activity a) {
    }

    public static void onStop(Activity a) {
    }

    public static void onDestroy(Activity a) {
        hideNoticeBar();
        if (activity == a) {
            activity = null;
        }
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void setListener(AGSDKListener l) {
        listener = l;
    }

    public static void showNotice(eMSG_NOTICETYPE type, String text) {
        if (activity == null) {
            return;
        }
        hideNoticeBar();
        bar = new TextView(activity);
        bar.setText(text);
        System.out.println("  [agsdk bar] shown: " + text);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (listener != null) {
            listener.onNoticeBar(true, text);
        }
    }

    public static void hideNoticeBar() {
        if (bar == null) {
            return;
        }
        ((ViewGroup) bar.getParent()).removeView(bar);
        System.out.println("  [agsdk bar] hidden: " + bar.getText());
        bar = null;
        if (listener != null) {
            listener.onNoticeBar(false, null);
        }
    }
}
