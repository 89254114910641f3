package com.s1.lib.config;

import com.s1.lib.internal.BaseModel;

/** Reply of the app/init build check: whether the build is fake and where to download the genuine one. */
public class InitConfig extends BaseModel {
    private static final long serialVersionUID = 1L;

    public boolean fake;
    public String down_url;
}
