/*
 * Combines QihooInterface's account calls and SnsInterface's method registration with
 * Qihoo-specific calls: exit dialog, score reporting, push messages, invited friends, friend
 * leaderboard, token and user info getters, and a login view. Asynchronous calls report through a
 * PluginResultHandler2; the token and user info getters return strings directly.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler2;

/** The Qihoo plugin ("user_qihoo_sns"): login way, account and the Qihoo game SDK's sns features. */
public interface QihooSnsInterface extends QihooInterface, SnsInterface {
    void showExit(Activity activity, PluginResultHandler2 callback);

    void reportScore(String score, String topnid);

    void pushMessage(Context context, String content, String qid, String type, PluginResultHandler2 callback);

    void showInvitedFriendsView(Activity activity, PluginResultHandler2 callback);

    void getFriendLeaderboard(String topnid, int start, int count, PluginResultHandler2 callback);

    String getQihooToken();

    String getQihooUserInfo();

    void showLoginView(Activity activity, String extraInfo, PluginResultHandler2 callback);
}
