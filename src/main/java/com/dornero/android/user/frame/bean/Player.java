package com.dornero.android.user.frame.bean;

import com.s1.lib.internal.BaseModel;

/** The player of an account, in the server's field names. */
public class Player extends BaseModel {
    public String id;
    public String nickname;
    public String avatar_url;
    public String phone;
    public String current_device_udid;
    public boolean has_password;
}
