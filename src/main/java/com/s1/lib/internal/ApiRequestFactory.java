package com.s1.lib.internal;

import android.content.Context;

/** Makes the requests of known kinds; type 0 is the password login (login_name, login_password). */
public final class ApiRequestFactory {
    private static final String[] PATHS = {"account/login"};

    private ApiRequestFactory() {
    }

    public static ApiRequest create(Context context, int type) {
        return new ApiRequest(PATHS[type]);
    }
}
