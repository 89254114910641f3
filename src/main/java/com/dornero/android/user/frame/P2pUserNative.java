/*
 * Java side of a native user module. It loads the userjni library and answers native requests by
 * reporting results through the static native callbacks. It handles user info lookups, avatar
 * uploads and the locally remembered user. Network work goes through TaskExecutor with callback
 * objects, and cached avatars come from a shared AvatarLoader.
 */
package com.dornero.android.user.frame;

import android.util.Log;

import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.BaseModel;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.utils.NetworkUtils;

import java.util.HashMap;

public class P2pUserNative extends BaseModel {
    private static final String TAG = "p2p";

    public native static void onUserInfo(int result, long userId, String nickname);

    public native static void onUserAvatarGot(int result, long userId, byte[] data);

    public native static void onAvatarUploadCompleted(boolean result);

    public native static void testUser(long userId);

    public native static void testLocal();

    static {
        // This static block comes before the AvatarLoader one, so the library is loaded first.
        // Both run on first use of the class.
        System.loadLibrary("userjni");
    }

    static AvatarLoader avatarManager;

    static {
        // Needs UserPlugin.getInstance() to return a plugin with a context at the time the class
        // is first used.
        avatarManager = new AvatarLoader(UserPlugin.getInstance().getApplicationContext());
    }

    /**
     * Response model for account/consiseinfo, passed as the parse target class to TaskExecutor.
     */
    class Consiseinfo extends BaseModel {
        String nickname;
        long playerId;
        String signature;
        String avatarUrl;

        private Consiseinfo() {}
    }

    /**
     * Fetches a player's profile, including the screen density so the server can size the avatar.
     * UserInfoCallback receives the result.
     */
    private static void requestUserInfo(long playerId) {
        if (LogConfig.DEBUG) {
            Log.i(TAG, "enter getUserInfo, playerId=" + playerId);
        }

        int ppi = NetworkUtils.getPpi(UserPlugin.getInstance().getApplicationContext());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("playerid", playerId);
        params.put("ppi", ppi);
        TaskExecutor.execute("GET", "account/consiseinfo",
                params, 256, Consiseinfo.class,
                new UserInfoCallback(playerId));
    }

    private static void uploadAvatar(final byte[] data, int len) {
        if (LogConfig.DEBUG) {
            Log.i(TAG, "enter updateAvatar");
        }
        // Copies the first len bytes, so len must not exceed data.length or arraycopy throws.
        final byte[] avatar = new byte[len];
        System.arraycopy(data, 0, avatar, 0, len);
        // Data that does not decode as a bitmap at the 72x72 check is rejected locally with a
        // false upload result, without any network request.
        if (AvatarLoader.decodeBitmap(avatar, 72, 72) == null) {
            if (LogConfig.DEBUG) {
                Log.i(TAG, "data can not be parsed to a bitmap");
            }
            onAvatarUploadCompleted(false);
            return;
        }
        TaskExecutor.upload("image/*", avatar, "account/update_avatar", 257, new AvatarUploadCallback());
    }

    private static void loadLocalUser() {
        if (LogConfig.DEBUG) {
            Log.i(TAG, "enter getLocalInfo");
        }
        UserPlugin plugin = UserPlugin.getInstance();
        int ppi = NetworkUtils.getPpi(plugin.getApplicationContext());
        UserHelper helper = plugin.getUserHelper();
        String playerId = helper.getPlayerId();
        String nickname = helper.getNickname();
        if(playerId == null || nickname == null) {
            if (LogConfig.DEBUG) {
                Log.i(TAG, "no user in history");
            }
            // With no remembered user, both native callbacks still fire, with zero ids and null
            // data, so the native side gets an answer either way.
            onUserInfo(0 , 0, null);
            onUserAvatarGot(0, 0, null);
            return;
        }
        
        String avatar = helper.getAvatar();
        // Throws NumberFormatException if the stored player id is not a number.
        long playerIdLong = Long.parseLong(playerId);
        onUserInfo(0, playerIdLong, nickname);
        if (LogConfig.DEBUG) {
            Log.i(TAG, "saved avatar: " + avatar);
        }
        // With no cached avatar URL, the profile is fetched from the server, and
        // LocalUserInfoCallback is given the helper. Otherwise, the cached URL goes straight to
        // the avatar loader.
        if (avatar == null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("playerid", playerIdLong);
            params.put("ppi", ppi);
            TaskExecutor.execute("GET", "account/consiseinfo",
                    params, 256, Consiseinfo.class,
                    new LocalUserInfoCallback(helper, playerIdLong));
        } else {
            if (LogConfig.DEBUG) {
                Log.i(TAG, "cached: " + avatar);
            }
            avatarManager.load(avatar, new CachedAvatarCallback(playerIdLong));
        }
    }
}
