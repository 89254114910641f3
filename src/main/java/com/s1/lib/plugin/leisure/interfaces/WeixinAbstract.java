/*
 * Declares, as abstract methods on Plugin, the Weixin plugin's calls; every one except the
 * timeline check reports through a PluginResultHandler2. sendWeixinMessage has three overloads: by
 * an int share type, with no arguments, or with a map of data.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler2;

import java.util.HashMap;

/** The Weixin plugin ("weixin"): sharing, red packages and Weixin login token. */
public abstract class WeixinAbstract extends Plugin {
    public abstract boolean isWeixinTimelineSupported();

    public abstract void sendWXRedPackageMessage(int payName, int rewardNum, PluginResultHandler2 callback);

    public abstract void sendWeixinMessage(int shareType, PluginResultHandler2 callback);

    public abstract void sendWeixinMessage(PluginResultHandler2 callback);

    public abstract void sendWeixinMessage(HashMap<String, Object> data, PluginResultHandler2 callback);

    public abstract void getWeixinLoginAccessToken(PluginResultHandler2 callback);

    public abstract void getWeixinShareCount(PluginResultHandler2 callback);
}
