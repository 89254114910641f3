package com.privebex.lib.plugin;

/** A plugin's registry entry: its name, class and description. */
public class PluginInfo {
    public String className;
    public String pluginName;
    public String version;
    public String description;
}
