package com.dornero.android.user.frame.bean;

import com.s1.lib.internal.BaseModel;

/** A login token as the server hands it out (register, password login, device token). */
public class RegisterInfo extends BaseModel {
    public String token_key;
    public String token_secret;
}
