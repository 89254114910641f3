/*
 * Receives WeChat's replies and routes them. onCreate builds an API object from the configured
 * weixin_app_id, passes it the launching intent with this activity as the handler, and finishes. A
 * sign-in reply goes to the login manager; any other reply is treated as a share result.
 */
package com.dornero.android.weixin;

import android.app.Activity;
import android.os.Bundle;

import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginResult2;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat starts with its answers (declared with the alias <package>.wxapi.WXEntryActivity):
 * a sign-in goes to WeixinLoginManager, a share to WeixinPlugin.onShareResult (errCode 0 OK, -2
 * CANCEL, else ERROR).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, SdkEnvironment.getInstance().getConfigValue("weixin_app_id"))
                .handleIntent(getIntent(), this);
        // Finished right away, so the activity shows no screen of its own.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Sign-in replies are checked first and return early, so they never reach the share path
        // below.
        if (resp instanceof SendAuth.Resp) {
            WeixinLoginManager.getInstance().onAuthResp((SendAuth.Resp) resp);
            return;
        }
        PluginResult2.Status status = resp.errCode == 0 ? PluginResult2.Status.OK
                : resp.errCode == -2 ? PluginResult2.Status.CANCEL : PluginResult2.Status.ERROR;
        // Only a non-OK result carries the failure text, so a user cancel also reports the
        // weixin_share_status_failure string.
        WeixinPlugin.onShareResult(this, status == PluginResult2.Status.OK ? new PluginResult2(status)
                : new PluginResult2(status, WeixinPlugin.getResourceManager().getString("weixin_share_status_failure")));
    }
}
