package com.privebex.android.payment.frame;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.privebex.android.payment.frame.bean.Item;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.util.PrefUtil;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The methods that can pay for an item. Owns supported_p_list: the flags of the methods whose channel
 * plugin is here, kept to those the server enables for the game (cached under p_game_flag).
 */
public class MethodsSyncer {
    static long flag;
    static long gameFlag = -1;
    static boolean supported;
    private final Item item;

    public MethodsSyncer(Item item) {
        this.item = item;
    }

    static void initialize() {
        flag = 0;
        gameFlag = -1;
        supported = false;
    }

    /** Adds the flags of the known methods whose channel is registered and enabled. */
    static void loadSupported() {
        for (PaymentMethod method : PaymentPlugin.getInstance().getMethods()) {
            if (channel(method) != null) flag |= method.flag;
        }
        publish();
    }

    /** Applies the game's methods as the server last sent them. */
    static void loadCached() {
        gameFlag = PrefUtil.getLong("p_game_flag");
        publish();
    }

    /** Adds a method that can pay (one registered at run time is enabled for the game too). */
    static void setFlag(long methodFlag) {
        flag |= methodFlag;
        if (gameFlag != -1) gameFlag |= methodFlag;
        publish();
    }

    static void setSupported(boolean value) {
        supported = value;
    }

    static void save(Context context) {
        PrefUtil.putLong("p_game_flag", gameFlag);
    }

    /** Takes the flags of the methods the server enables for the game. */
    static void setGameFlag(long value) {
        gameFlag = value;
        publish();
    }

    private static void publish() {
        long list = gameFlag == -1 ? flag : flag & gameFlag;
        supported = list != 0;
        SdkEnvironment.getInstance().setAttribute("supported_p_list", Long.valueOf(list));
    }

    public static AbstractPaymentPlugin channel(PaymentMethod method) {
        Object plugin = method.pluginName == null ? null
                : PluginManager.getInstance((Context) null).getPlugin(method.pluginName);
        return plugin instanceof AbstractPaymentPlugin && method.isEnabled && ((AbstractPaymentPlugin) plugin).isEnabled()
                ? (AbstractPaymentPlugin) plugin : null;
    }

    /** The supported methods left for the item after the SIM, network, product type, channel and limit filters. */
    public ArrayList<PaymentMethod> list() {
        ArrayList<PaymentMethod> result = new ArrayList<PaymentMethod>();
        Object list = SdkEnvironment.getInstance().getAttribute("supported_p_list");
        if (!supported || item == null || list == null) return result;
        Context context = SdkEnvironment.getInstance().getContext();
        String sim = String.valueOf(NetworkUtils.getSimCardType(context));
        String type = String.valueOf(item.product.type);
        for (PaymentMethod m : PaymentPlugin.getInstance().getMethods()) {
            if ((m.flag & (Long) list) == 0
                    || (!TextUtils.isEmpty(m.payConfigKey) && (item.payConfig == null || !item.payConfig.containsKey(m.payConfigKey)))
                    || (m.needSimFilter && !contains(m.supportedSimType, sim))
                    || (m.needNetworkFilter && !NetworkUtils.isNetworkAvailable(context))
                    || (m.needProductTypeFilter && !contains(m.supportedProductType, type))
                    || overLimit(m)) continue;
            AbstractPaymentPlugin channel = channel(m);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("pluginName", m.pluginName);
            params.put("methodid", String.valueOf(m.methodId));
            params.put("id", item.product.id);
            params.put("price", Float.valueOf(item.product.price));
            params.put("product.price", Float.valueOf(item.product.price));
            if (item.payConfig != null) params.putAll(item.payConfig);
            if (channel != null && !(m.needSelfFilter && channel.shouldFilter(params))) result.add(m);
        }
        return result;
    }

    private static boolean contains(String values, String value) {
        return values != null && Arrays.asList(values.split(",")).contains(value);
    }

    /** True when the item's price would pass the method's day or month limit (test limits outside production). */
    private boolean overLimit(PaymentMethod m) {
        float day = LogConfig.environment == 0 ? m.limitDay : m.testLimitDay;
        float month = LogConfig.environment == 0 ? m.limitMonth : m.testLimitMonth;
        return (day > 0 && paidSince("yyyy-MM-dd", m) + item.product.price > day)
                || (month > 0 && paidSince("yyyy-MM", m) + item.product.price > month);
    }

    private static float paidSince(String period, PaymentMethod m) {
        String since = new SimpleDateFormat(period, Locale.CHINA).format(new Date());
        Cursor cursor = PaymentPlugin.getInstance().getDatabase().query(
                "SELECT SUM(_amount_paid) FROM p_paid_records WHERE _method = ? AND _date >= ?",
                new String[] {String.valueOf(m.methodId), since});
        float paid = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) paid = cursor.getFloat(0);
            cursor.close();
        }
        return paid;
    }
}
