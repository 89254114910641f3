/*
 * Thin wrapper over PrefUtil: each value lives under a fixed preference key, and the context
 * passed in is ignored. Getters return whatever PrefUtil gives for a key that was never written.
 */
package com.dornero.android.user.frame;

import android.content.Context;

import com.privebex.lib.util.PrefUtil;

/** The stored login token (one per login type as well, 1 = phone) and the last logged-in user. */
public class UserHelper {
    private static final String TOKEN = "user_access_token";
    private static final String SECRET = "user_token_secret";
    private static final String LAST_NICKNAME = "user_last_nickname";
    private static final String LAST_USER_ID = "user_last_user_id";

    public UserHelper(Context context) {
    }

    public void saveToken(String token, String secret) {
        PrefUtil.put(TOKEN, token);
        PrefUtil.put(SECRET, secret);
    }

    /** Remembers the token as the one of the given login type. */
    public void saveTokenForType(int type, String token) {
        // The type is appended to the token key, so type 1 is stored under "user_access_token_1",
        // apart from the main token; no secret is kept per type.
        PrefUtil.put(TOKEN + "_" + type, token);
    }

    public String getAccessToken() {
        return PrefUtil.getString(TOKEN);
    }

    public String getTokenSecret() {
        return PrefUtil.getString(SECRET);
    }

    public String getAccessTokenForType(int type) {
        return PrefUtil.getString(TOKEN + "_" + type);
    }

    public void saveLastLogin(String nickname, String userId) {
        // Nickname and user id are written together. LoginViewController offers a saved account
        // only while this nickname and an access token are both present.
        PrefUtil.put(LAST_NICKNAME, nickname);
        PrefUtil.put(LAST_USER_ID, userId);
    }

    public String getLastLoginNickname() {
        return PrefUtil.getString(LAST_NICKNAME);
    }

    public String getLastLoginUserId() {
        return PrefUtil.getString(LAST_USER_ID);
    }
}
