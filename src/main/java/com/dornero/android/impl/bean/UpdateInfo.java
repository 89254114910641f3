package com.dornero.android.impl.bean;

import com.s1.lib.internal.BaseModel;

/** Answer of the version check: the newest version, where to download it and whether the update is forced. */
public class UpdateInfo extends BaseModel {
    private static final long serialVersionUID = 1L;

    public boolean is_force;
    public boolean is_force_download;
    public boolean is_latest;
    public String url;
    public String msg;
    public String version;
}
