/*
 * Payment plugin that decides, per price, whether it can pay, then routes the payment to either an
 * MP or an SMS handler. A static price-to-code map is loaded from CmMpConfig in onInitialize and
 * pruned of the prices the MP SDK reports; shouldFilter checks prices against this map. A server
 * switch picks the handler in pay. It is stored in preferences and refreshed through
 * MpConfigCallback at most once every 24 hours.
 */
package com.privebex.android.payment.cm.mp;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.PrefUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CMMpPlugin extends AbstractPaymentPlugin implements OnAppInitListener {
    private static final String CONFIG_KEY = "CM_MP_CONFIG";
    private static final String CONFIG_TIME_KEY = "CM_MP_CONFIG_TIME";
    private static final String LOG_TAG = "CMSmsPlugin";
    /**
     * Shared by all instances and null until onInitialize runs. Calling hasSmsCode before then
     * throws, which shouldFilter turns into filtering the product.
     */
    private static HashMap<Double, String> smsCodeMap = null;

    private boolean getCMMPConfig() {
        String configValue = PrefUtil.getString(CONFIG_KEY);
        LogUtil.debug(LOG_TAG, "getCMMPConfig = " + configValue);
        // Only the exact string "1" selects the MP path; a missing value or any other value
        // selects SMS.
        return configValue != null && configValue.equals("1");
    }

    private boolean hasSmsCode(float price) {
        // The float is widened to a Double key, so it matches only a key equal to that widened
        // value. For example, 2.0f maps to 2.0, while 0.1f becomes 0.10000000149011612 and does
        // not match 0.1.
        String value = smsCodeMap.get(Double.valueOf(price));
        LogUtil.debug(LOG_TAG, price + "  smscodemap  = " + value);
        return smsCodeMap.get(Double.valueOf(price)) != null;
    }

    private boolean isTwentyfourHours() {
        long lastRequestTime = PrefUtil.getLong(CONFIG_TIME_KEY);
        LogUtil.debug(LOG_TAG, "lastRequestTime = " + new Date(lastRequestTime).toString());
        // 86400000 ms is 24 hours. A stored time of 0 also counts as due.
        return lastRequestTime == 0 || ((long) (System.currentTimeMillis() - lastRequestTime)) > 86400000;
    }

    private void requestForpayWithY() {
        if (isTwentyfourHours()) {
            TaskExecutor.execute("POST", "get_cm_mp_switch", null, 1052929, String.class, new MpConfigCallback(this));
        }
    }

    // Removes the prices reported by the MP SDK from the SMS code map.
    private void wrapSmsCodeMap() {
        MpSdkHelper.setConfig(SdkEnvironment.getInstance());
        List<Double> excludedPrices = MpSdkHelper.getExcludedPrices();
        LogUtil.debug(LOG_TAG, "cms = " + excludedPrices);
        // Removal uses the Double values as given, so a price is dropped only when it exactly
        // equals a map key.
        if (!excludedPrices.isEmpty()) {
            for (int i = 0; i < excludedPrices.size(); i++) {
                smsCodeMap.remove(excludedPrices.get(i));
            }
        }
        LogUtil.debug(LOG_TAG, "smscodemap = " + smsCodeMap.keySet());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onAppInit(Activity act) {
        LogUtil.debug(LOG_TAG, "onAppInit");
        MpSdkHelper.init(act);
    }

    @Override
    public void onDestroy(Activity act) {
        LogUtil.debug(LOG_TAG, "onDestroy");
        super.onDestroy(act);
    }

    @Override
    protected void onInitialize(Context context) {
        LogUtil.debug(LOG_TAG, "onInitialize");
        // The map must be assigned before wrapSmsCodeMap runs, because that method dereferences
        // it.
        smsCodeMap = new CmMpConfig(context).getSmsCodeMap();
        wrapSmsCodeMap();
    }

    @Override
    public void pay(HashMap<String, Object> payConfig, PluginResultHandler handler) {
        // The refresh writes preferences only through MpConfigCallback. getCMMPConfig below reads
        // whatever value is stored at that moment.
        if (isTwentyfourHours()) {
            TaskExecutor.execute("POST", "get_cm_mp_switch", null, 1052929, String.class, new MpConfigCallback(this));
        }
        if (getCMMPConfig()) {
            MpPayHandler mpPay = new MpPayHandler();
            mpPay.setSmsCodeMap(smsCodeMap);
            mpPay.pay(payConfig, handler);
        } else {
            SmsPayHandler smsPay = new SmsPayHandler();
            smsPay.setSmsCodeMap(smsCodeMap);
            smsPay.pay(payConfig, handler);
        }
    }

    @Override
    public boolean shouldFilter(HashMap<String, Object> payConfig) {
        LogUtil.debug(LOG_TAG, "payConfig = " + payConfig);
        boolean shouldFilter = false;
        // Without a product.price key the product is not filtered. With one, it is filtered when
        // no SMS code exists for that price.
        if (payConfig.containsKey("product.price")) {
            try {
                boolean isContained = hasSmsCode(((Float) payConfig.get("product.price")).floatValue());
                LogUtil.debug(LOG_TAG, "shouldFilter " + isContained);
                shouldFilter = !isContained;
            } catch (Exception e) {
                // A non-Float price, a null value or an uninitialized map all end up here, and the
                // product is filtered.
                e.printStackTrace();
                return true;
            }
        }
        return shouldFilter;
    }
}
