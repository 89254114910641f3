package com.s1.lib.plugin.leisure.interfaces;

/** The "vip" plugin: the player's vip id. */
public interface VipInterface {
    Object getVipId();
}
