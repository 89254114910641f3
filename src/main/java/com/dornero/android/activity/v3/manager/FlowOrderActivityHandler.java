package com.dornero.android.activity.v3.manager;

import android.app.Activity;
import android.content.DialogInterface;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.dornero.android.activity.v3.bean.ActivityContent;
import com.dornero.android.activity.v3.dialog.FlowOrderDialog;
import com.dornero.android.activity.v3.impl.ActivityCallback;
import com.dornero.android.activity.v3.impl.ActivityHandler;
import com.dornero.android.activity.v3.impl.ActivityViewCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler of the native activity types: opens the activity's page in a FlowOrderDialog, passes the
 * page's events (FlowOrderJs) to the callback of the last launch, and posts reported game data.
 */
public final class FlowOrderActivityHandler
        implements ActivityHandler, ActivityCallback, DialogInterface.OnCancelListener {
    private ActivityCallback callback;

    public void launch(Activity activity, int activityId, ActivityCallback callback) {
        String json = ActivityV3Manager.getActivityJsonById(activityId);
        open(activity, new JsonMapper().fromJson(json, ActivityContent.class).h5_url, callback);
    }

    void open(Activity activity, String url, ActivityCallback callback) {
        this.callback = callback;
        FlowOrderDialog dialog = new FlowOrderDialog(activity);
        dialog.setOnCancelListener(this);
        dialog.startFlow(this, activity, url);
    }

    /** POSTs the game data with its type to activity/game_data. */
    public void onCallback(String type, Map<String, String> params, final ActivityViewCallback callback) {
        Map<String, Object> all = new HashMap<String, Object>(params);
        all.put("type", type);
        TaskExecutor.execute("POST", "activity/game_data", all, 0, null, new ServerCallback() {
            public void onSuccess(Object result) {
                callback.onSuccess();
            }

            public void onError(ServerError error) {
                callback.onError(error.err_detail);
            }
        });
    }

    public void onFailed(int errcode, String errmsg) {
        callback.onFailed(errcode, errmsg);
    }

    public void onExit() {
        callback.onExit();
    }

    public void onPutAwards(String awards) {
        callback.onPutAwards(awards);
    }

    public void onPayMoney(String order) {
        callback.onPayMoney(order);
    }

    /** Backing out of the dialog ends the view as the page's exit does. */
    public void onCancel(DialogInterface dialog) {
        onExit();
    }
}
