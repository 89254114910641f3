package com.dornero.android.activity.v3.jsv2;

import android.app.Activity;
import android.webkit.WebView;

import com.s1.data.json.JsonParams;
import com.privebex.lib.util.LogUtil;
import com.dornero.android.activity.v3.api.ActivityApi;
import com.dornero.android.activity.v3.bean.ActivityContent;

import java.util.Map;

import org.json.JSONObject;

public class ConmonJsV2 extends ConmonJs {
    public ConmonJsV2(Activity paramActivity, int paramInt, ActivityContent paramActivityContent, WebView paramWebView) {
        super(paramActivity, paramInt, paramActivityContent, paramWebView);
    }

    private void postPutAwards(ConmonJs.JsListener listener, String awards) {
        postToMain(new JsPutAwardsRunnable(this, listener, awards));
    }

    private void postPayMoney(ConmonJs.JsListener listener, String payment) {
        postToMain(new JsPayMoneyRunnable(this, listener, payment));
    }

    protected final Class<?> getTargetClass() {
        return getClass();
    }

    protected final Object getTarget() {
        return this;
    }

    @Deprecated
    public void onPayMoney(Map<String, Object> paramMap) {
    }

    @Deprecated
    public void onPutAwards(Map<String, Object> paramMap) {
    }

    public void postUserInfo(Map<String, Object> paramMap) {
        Map localMap = getDataParams(paramMap);
        ActivityApi.postUserInfoV2(this.activityId, localMap, new PrizeCallback(paramMap));
    }

    final class PrizeCallback extends ConmonJs.RequestCallback {
        private PrizeCallback(Map paramMap) {
            super(paramMap);
        }

        @Override
        public final void onSuccess(Object paramObject) {
            try {
                JSONObject localJSONObject1 = new JSONObject(String.valueOf(paramObject)).getJSONObject("result");
                if (localJSONObject1.has("prizes_get")) {
                    String str3 = localJSONObject1.getString("prizes_get");
                    JsonParams localJsonParams2 = new JsonParams();
                    localJsonParams2.put("custom_event_id", ConmonJsV2.this.customEventId);
                    localJsonParams2.put("prizes", str3);
                    ConmonJsV2.this.postPutAwards(ConmonJsV2.this.jsListener, localJsonParams2.toString());
                }
                if (localJSONObject1.has("pay_coins")) {
                    String str2 = localJSONObject1.getString("pay_coins");
                    JsonParams localJsonParams1 = new JsonParams();
                    localJsonParams1.put("custom_event_id", ConmonJsV2.this.customEventId);
                    localJsonParams1.put("prizes", str2);
                    ConmonJsV2.this.postPayMoney(ConmonJsV2.this.jsListener, localJsonParams1.toString());
                }
            } catch (Exception localException) {
                LogUtil.error("Activity_ConmonJsV3", "parse postUserInfo happed error:" + localException.getMessage());
            }
            super.onSuccess(paramObject);
        }
    }
}
