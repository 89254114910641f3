package com.dornero.android.user.sina;

import com.s1.lib.internal.BaseModel;

/** The server's answer to a Sina login request: the URL of the Sina authorization page. */
public class SocialLoginInfo extends BaseModel {
    public String redirect;
}
