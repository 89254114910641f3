package com.dornero.android.activity.v3.bean;

/**
 * One activity of the server's list, as ActivityV3Manager keeps its JSON.
 */
public class ActivityContent {
    public String type;
    public String h5_url;
    public String custom_event_id;
}
