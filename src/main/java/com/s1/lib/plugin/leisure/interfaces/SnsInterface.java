package com.s1.lib.plugin.leisure.interfaces;

/** An sns plugin whose methods the JS bridge may call by name. */
public interface SnsInterface {
    void registerCustomMethods();
}
