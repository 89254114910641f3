/*
 * Holds the values of one method entry; UserConfigProvider.getMethod and getMethods hand out
 * objects of this class.
 */
package com.dornero.android.user.frame.bean;

/** One method entry of skynet/user/user_config.xml. */
public class MethodInfo {
    public int methodId;
    public int flag;
    public boolean enabled;
    public String pluginName;
    public String description;
    public String version;
    public String resourcePath;
    public String iconNormal;
    public String iconOnClick;
}
