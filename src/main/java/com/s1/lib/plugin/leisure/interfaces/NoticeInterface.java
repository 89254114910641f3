/*
 * Shows a notice of a given type with string args and extras, or hides the scrolling one.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import java.util.HashMap;

/** The Tencent notice bar ("agsdk"). */
public interface NoticeInterface {
    void showAGSDKNotice(Activity activity, int type, String args, HashMap<String, Object> extra);

    void hideScrollNotice(Activity activity);
}
