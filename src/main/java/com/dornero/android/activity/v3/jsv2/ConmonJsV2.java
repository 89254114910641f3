/*
 * A variant of the bridge whose postUserInfo uses the V2 API. On success it also sends any prize
 * or coin results from the server reply to the host listener through the main thread, and only
 * then answers the page. The page-triggered onPayMoney and onPutAwards actions are empty here, so
 * payment and award events reach the listener only from that server reply.
 */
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
    public ConmonJsV2(Activity activity, int activityId, ActivityContent content, WebView webView) {
        super(activity, activityId, content, webView);
    }

    private void postPutAwards(ConmonJs.JsListener listener, String awards) {
        postToMain(new JsPutAwardsRunnable(this, listener, awards));
    }

    private void postPayMoney(ConmonJs.JsListener listener, String payment) {
        postToMain(new JsPayMoneyRunnable(this, listener, payment));
    }

    /**
     * Final here, so ActionRunnable resolves actions on the runtime class, and no further subclass
     * can change the target.
     */
    protected final Class<?> getTargetClass() {
        return getClass();
    }

    protected final Object getTarget() {
        return this;
    }

    @Deprecated
    public void onPayMoney(Map<String, Object> message) {
    }

    @Deprecated
    public void onPutAwards(Map<String, Object> message) {
    }

    public void postUserInfo(Map<String, Object> message) {
        Map data = getDataParams(message);
        ActivityApi.postUserInfoV2(this.activityId, data, new PrizeCallback(message));
    }

    final class PrizeCallback extends ConmonJs.RequestCallback {
        private PrizeCallback(Map message) {
            super(message);
        }

        @Override
        public final void onSuccess(Object response) {
            try {
                // Expects a reply like {"result":{"prizes_get":...,"pay_coins":...}}. Each key is
                // optional, and each key that is present produces its own event.
                JSONObject result = new JSONObject(String.valueOf(response)).getJSONObject("result");
                if (result.has("prizes_get")) {
                    String prizes = result.getString("prizes_get");
                    JsonParams awards = new JsonParams();
                    awards.put("custom_event_id", ConmonJsV2.this.customEventId);
                    awards.put("prizes", prizes);
                    ConmonJsV2.this.postPutAwards(ConmonJsV2.this.jsListener, awards.toString());
                }
                if (result.has("pay_coins")) {
                    String payCoins = result.getString("pay_coins");
                    JsonParams payment = new JsonParams();
                    payment.put("custom_event_id", ConmonJsV2.this.customEventId);
                    // The coin value goes under the key "prizes", the same key the award payload
                    // uses.
                    payment.put("prizes", payCoins);
                    ConmonJsV2.this.postPayMoney(ConmonJsV2.this.jsListener, payment.toString());
                }
            } catch (Exception e) {
                LogUtil.error("Activity_ConmonJsV3", "parse postUserInfo happed error:" + e.getMessage());
            }
            // Runs after any parse failure too, so the page always gets the raw reply text.
            super.onSuccess(response);
        }
    }
}
