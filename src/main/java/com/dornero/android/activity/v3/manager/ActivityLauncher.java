/*
 * Looks up the activity's stored JSON by id, reads its h5_url, appends the wish ticket count as a
 * query parameter and opens the page through a new FlowOrderActivityHandler.
 */
package com.dornero.android.activity.v3.manager;

import android.app.Activity;

import com.s1.data.json.JsonMapper;
import com.dornero.android.activity.v3.SkynetActivityPlugin;
import com.dornero.android.activity.v3.bean.ActivityContent;
import com.dornero.android.activity.v3.impl.ActivityCallback;

/**
 * Opens a wish-pool activity: its page, given the number of wish tickets, in a flow dialog.
 */
public final class ActivityLauncher {
    public void launch(Activity activity, int activityId, int wishTicketNum, ActivityCallback callback) {
        String json = ActivityV3Manager.getActivityJsonById(activityId);
        if (json == null) {
            // An unknown id fails with code -5 and the localized activity_no_found text, and no
            // page opens.
            callback.onFailed(-5, SkynetActivityPlugin.getResValueByTag("activity_no_found"));
            return;
        }
        String url = new JsonMapper().fromJson(json, ActivityContent.class).h5_url;
        // page.html becomes page.html?wishTicketNum=3, while page.html?a=1 becomes
        // page.html?a=1&wishTicketNum=3.
        url += (url.contains("?") ? "&" : "?") + "wishTicketNum=" + wishTicketNum;
        new FlowOrderActivityHandler().open(activity, url, callback);
    }
}
