/*
 * Declares the user plugin. Login comes in two overloads: one tagged with a LoginType saying why
 * it runs, and one naming a LoginWay by its numeric id. Alongside these are queries of the
 * logged-in user, nickname and password updates, local disk storage of user info, and string and
 * drawable lookups. getSkynetUser returns a PluginResult2 directly instead of through a handler.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/** The user plugin ("user"): login, the logged-in user and its account. */
public interface UserInterface {
    /** Why a login runs. */
    enum LoginType {
        BACKGROUND_LOGIN_FROM_INIT, BACKGROUND_LOGIN, SWITCH_ACCOUNT
    }

    /** A login way of u_list, by its way id. */
    enum LoginWay {
        /**
         * The only way listed; its id 2 is what getValue returns.
         */
        LOGING_WAYS_QIHOO(2);

        private final int value;

        LoginWay(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    boolean isAuthorized();

    PluginResult2 getSkynetUser();

    void login(Activity activity, String extraInfo, LoginType type, PluginResultHandler2 callback);

    void login(Activity activity, String extraInfo, LoginWay way, PluginResultHandler2 callback);

    Object getExtendValue(String key);

    String getString(String key);

    Drawable getDrawable(String name);

    Context getApplicationContext();

    void makeToast(String message);

    void updateUser(String nickName, String password, String oldPassword, PluginResultHandler2 handler);

    boolean hasUserPasswordSet();

    String readUserInfoFromLocalDisk(Context context);

    boolean writeUserInfoToLocalDisk(Context context, String content);

    boolean isPhoneLoginSuccessd();
}
