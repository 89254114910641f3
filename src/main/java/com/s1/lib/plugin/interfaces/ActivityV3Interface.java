/*
 * Declares the activity plugin's calls. Data calls report through a PluginResultHandler2, and view
 * calls open an activity screen in a given Activity and report its events through one of two
 * callback interfaces. The native-view overloads take ActivityV3Callback, whose failures carry an
 * int code. The H5 overloads take ActivityH5Callback, whose failures carry a string code plus an
 * int status, and whose returnToGame passes data back with a status.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler2;

import java.util.List;
import java.util.Map;

/** The H5 activity plugin ("activity_h5"): activity list, user data and the activity views. */
public interface ActivityV3Interface {
    /** Events of a native activity view. */
    interface ActivityV3Callback {
        void onFailed(int code, String message);

        void onExit();

        void onPutAwards(String awards);

        void onPayMoney(String payInfo);
    }

    /** Events of an H5 activity page. */
    interface ActivityH5Callback {
        void onFailed(String code, int status, String message);

        void onPayMoney(String payInfo);

        void onPutAwards(String awards);

        void returnToGame(String data, int status);
    }

    void getActivityExtraInfo(int activityId, Map<String, Object> params, PluginResultHandler2 handler);

    void getActivityList(Map<String, String> params, PluginResultHandler2 handler);

    void getUserInfo(int activityId, Map<String, Object> params, PluginResultHandler2 handler);

    void postUserInfo(int activityId, Map<String, Object> params, PluginResultHandler2 handler);

    void postUserInfoV2(int activityId, Map<String, Object> params, PluginResultHandler2 handler);

    void queryUserGameData(List<String> keys, PluginResultHandler2 handler);

    void reportUserGameData(String type, Map<String, String> params, PluginResultHandler2 handler);

    void showActivityView(Activity activity, int activityId, ActivityV3Callback callback);

    /**
     * Native-view overload that also passes a wish ticket count.
     */
    void showActivityView(Activity activity, int activityId, int wishTicketNum, ActivityV3Callback callback);

    void showActivityView(Activity activity, int activityId, Map<String, Object> extra, ActivityH5Callback callback,
            int mode);

    /**
     * H5 view overload without the mode argument of the five-argument form.
     */
    void showActivityViewV2(Activity activity, int activityId, Map<String, Object> extra, ActivityH5Callback callback);
}
