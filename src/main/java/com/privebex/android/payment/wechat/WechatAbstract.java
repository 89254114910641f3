/*
 * A translucent Activity that takes WeChat SDK callbacks. It builds an IWXAPI from the app_id in
 * the "weixin" plugin config and passes the launching intent to it so onReq or onResp can run,
 * then finishes at once. A pay response is sent to the pay_wechat plugin's onPayResult(int) with
 * the WeChat error code.
 */
package com.privebex.android.payment.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WechatAbstract  extends Activity implements IWXAPIEventHandler{

	private static final String LOG_TAG="WechatAbstract";

    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The theme must be set before super.onCreate to take effect, so the short-lived screen
    	// stays see-through.
    	setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
    	Log.d(LOG_TAG, "WechatAbstract onCreate before");
    	super.onCreate(savedInstanceState);
    	SdkEnvironment manager = SdkEnvironment.getInstance();
    	HashMap<String, String> wechatCfg = manager.getPluginConfig("weixin");
        api = WXAPIFactory.createWXAPI(this, wechatCfg.get("app_id"));
        api.handleIntent(getIntent(), this);
        Log.d(LOG_TAG, "WechatAbstract onCreate after");
    	// Finishes right after handling; if a new intent arrives before the activity is gone,
    	// onNewIntent hands it to the same api.
    	finish();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(LOG_TAG, "onReq, transaction = " + req.transaction);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(LOG_TAG, "type:"+resp.getType()+",onPayFinish, errCode = " + resp.errCode);
		//微信支付回调
		if(resp.getType()==5){
			// The error code is passed as the single int argument of onPayResult, matched by the
			// Class array.
			PluginManager.getInstance((Context) null).getPlugin("pay_wechat")
					.invoke("onPayResult", new Class[]{int.class}, new Object[]{resp.errCode});
		}
	}

}
