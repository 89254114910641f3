/*
 * Declares the notice plugin's calls, each reporting through a PluginResultHandler2: fetch, toggle
 * or show as dialog.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler2;

/** The notice plugin ("notice"). */
public interface NoticeInterface {
    void getNoticeContent(PluginResultHandler2 callback);

    void showNotice(Boolean show, PluginResultHandler2 callback);

    void showNoticeDialog(Activity activity, PluginResultHandler2 callback);
}
