package com.dornero.android.user.frame.bean;

/** One login way of u_list: its way id and the name of the plugin that logs in that way. */
public class LoginPluginInfo {
    public int wayId;
    public String pluginName;
}
