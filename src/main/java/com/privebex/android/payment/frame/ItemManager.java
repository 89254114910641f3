/*
 * Keeps the game's item list in memory. The list is filled first from cached JSON in preferences
 * and then from a server request. Items are marked owned from a comma-separated list of
 * identifiers. The list field is only ever replaced whole, so each lookup walks a single snapshot
 * even while a refresh swaps it. Ownership of non-consumable products is saved on purchase and
 * merged into every newly parsed list.
 */
package com.privebex.android.payment.frame;

import com.google.gson.reflect.TypeToken;
import com.privebex.android.payment.frame.bean.Item;
import com.privebex.android.payment.frame.bean.Product;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.PrefUtil;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The game's items: fetched from paymentprofile/items, cached in p_items; owned products kept in p_owned. */
class ItemManager {
    private static final String TAG = "ItemManager";
    /**
     * volatile so that a list set on the callback thread is visible to readers on other threads.
     * It starts empty, so lookups before init return null instead of failing.
     */
    private volatile ArrayList<Item> items = new ArrayList<Item>();

    ItemManager(PaymentPlugin plugin) {
    }

    /** Loads the cached items, then asks the server for fresh ones. */
    void init() {
        String cached = PrefUtil.getString("p_items");
        // A missing cache leaves the list empty. A corrupt cache is rejected by setItems, and the
        // server reply can still fill the list.
        if (cached != null) setItems(cached);
        refresh();
    }

    void refresh() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_key", SdkEnvironment.getInstance().getConfigValue("consumer_key"));
        params.put("auth_game_type", SdkEnvironment.getInstance().getConfigValue("game_type"));
        params.put("cli_ver", SdkEnvironment.getInstance().getConfigValue("sdk_version"));
        TaskExecutor.execute("GET", "paymentprofile/items", params, 0, null, new ServerCallback() {
            public void onSuccess(Object result) {
                // The reply is cached only when it parses, so a bad reply never overwrites a good
                // cache.
                if (setItems((String) result)) PrefUtil.putString("p_items", (String) result);
            }

            public void onError(ServerError error) {
                LogUtil.warn(TAG, "items not refreshed: " + error);
            }
        });
    }

    private boolean setItems(String json) {
        try {
            ArrayList<Item> list = new JsonMapper().fromJsonByType(json, new TypeToken<ArrayList<Item>>() { }.getType());
            List<String> owned = owned();
            // |= keeps an owned flag already set in the JSON and adds the stored ones. For
            // example, p_owned ",a,b" splits to ["", "a", "b"], which marks items a and b.
            for (Item item : list) item.isOwned |= owned.contains(item.product.identifier);
            // The list is published only after parsing and marking are done, so readers never see
            // a half-built list.
            items = list;
            return true;
        } catch (RuntimeException e) {
            LogUtil.warn(TAG, "bad items: " + e);
            return false;
        }
    }

    private static List<String> owned() {
        // When the preference is missing the default "" splits to [""], which yields an empty list
        // entry.
        return Arrays.asList(PrefUtil.getString("p_owned", "").split(","));
    }

    Item findByIdentifier(String identifier) {
        for (Item item : items) if (item.product.identifier.equals(identifier)) return item;
        return null;
    }

    Item findByIndex(int index) {
        // The field is read once so the bounds check and get work on the same list even if a
        // refresh swaps it in between.
        ArrayList<Item> list = items;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    Item findByProductType(int type) {
        for (Item item : items) if (item.product.type == type) return item;
        return null;
    }

    ArrayList<Item> getAll() {
        return items;
    }

    /** A bought non-consumable product stays owned. */
    void markOwned(String identifier) {
        Item item = findByIdentifier(identifier);
        // Consumables and unknown identifiers are ignored, so only non-consumable identifiers are
        // ever written to p_owned.
        if (item == null || item.product.type != Product.TYPE_NON_CONSUMABLE) return;
        item.isOwned = true;
        // Each write appends with a leading comma: "" plus "a" gives ",a". Buying the same
        // identifier twice appends it twice, and owned() still matches it.
        PrefUtil.putString("p_owned", PrefUtil.getString("p_owned", "") + "," + identifier);
    }

    boolean isOwned(String identifier) {
        Item item = findByIdentifier(identifier);
        return item != null && item.isOwned;
    }
}
