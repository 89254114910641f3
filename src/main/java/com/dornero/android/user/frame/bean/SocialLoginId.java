/*
 * Plain holder for that answer's two strings, read and written directly.
 */
package com.dornero.android.user.frame.bean;

import com.s1.lib.internal.BaseModel;

/** The answer of account/openid_sessionid. */
public class SocialLoginId extends BaseModel {
    public String openid;
    public String sessionid;
}
