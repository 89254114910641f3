package com.dornero.android.weixin;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;

/**
 * Weixin sign-in: asks WeChat for an authorization code (SendAuth); WXEntryActivity hands the
 * answer back and the code is exchanged for an access token (GET sns/oauth2/access_token).
 */
public final class WeixinLoginManager {
    private static WeixinLoginManager instance;
    private IWXAPI api;
    private String appId;
    private String appSecret;
    private ServerCallback pending;

    private WeixinLoginManager() {
    }

    public static synchronized WeixinLoginManager getInstance() {
        if (instance == null) {
            instance = new WeixinLoginManager();
        }
        return instance;
    }

    void init(IWXAPI api, String appId, String appSecret) {
        this.api = api;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /** The callback hears the token reply {access_token, expires_in, refresh_token, openid, scope} or the error. */
    void requestAccessToken(ServerCallback callback) {
        pending = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "skynet_" + System.currentTimeMillis();
        req.transaction = req.state;
        api.sendReq(req);
    }

    void onAuthResp(SendAuth.Resp resp) {
        ServerCallback callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        if (resp.errCode != 0) {
            callback.onError(new ServerError(resp.errCode, resp.errStr));
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", appId);
        params.put("secret", appSecret);
        params.put("code", resp.code);
        params.put("grant_type", "authorization_code");
        TaskExecutor.execute("GET", "sns/oauth2/access_token", params, 0, null, callback);
    }
}
