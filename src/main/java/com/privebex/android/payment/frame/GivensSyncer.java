/*
 * Holds the gift offers ("givens") that come with products, keeping them encrypted in the default
 * shared preferences and in the field givens. checkGivens loads the stored copy and either starts
 * a GivensCheckTask, when the last check is a day old or missing, or calls activate at once. Calls
 * to getGivensListForProduct that arrive while state is 0 are queued in the poller and replayed
 * when activate flushes it. getGivensForProduct answers per product from the loaded givens.
 * onProductPurchased marks an entry as purchased and writes the whole set back, which changes
 * later lookups.
 */
package com.privebex.android.payment.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privebex.android.payment.frame.bean.Givens;
import com.privebex.lib.utils.CipherUtil;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.internal.ProductSyncListener;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.internal.TaskPoller;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GivensSyncer implements ProductSyncListener {
  private static final String TAG = "GivensSyncer";

  private static final String EMPTY_LIST = "[]";
  private static final String cipherKey = "CIPHER_KEY_PLACEHOLDER";

  // control fields
  private boolean expiryPending = true;

  /**
   * syncing state: 0-pending, 1-available, any other value restarts syncing
   */
  int state = 0;

  private Context context;
  TaskPoller poller;

  // data field
  Givens givens;

  /**
   * The poller is created here and is never replaced, so calls queued before activate are kept
   * until the first flush.
   */
  GivensSyncer(Context context) {
    this.context = context;
    poller = new TaskPoller();
  }

  /**
   * saves the new givens unless it is null, has no id or has the same id as the old one
   *
   * @param old
   * @param newGivens
   * @param payText
   */
  void saveIfChanged(Givens old, Givens newGivens, String payText) {
    boolean shouldUpdate = false;
    int flag = 1;
    if (newGivens == null || newGivens.id == null) {
      Log.w(TAG, "new gps is null or empty");
      return;
    }
    if (old == null || old.id == null) {
      shouldUpdate = true;
      flag = 3;
    } else if (!(shouldUpdate = !old.id.equals(newGivens.id))) {
      flag = 1;
    } else {
      flag = 2;
    }

    if (!shouldUpdate) {
      if (LogConfig.DEBUG) Log.i(TAG, "the same favor, ignore saving");
    } else {
      if (LogConfig.DEBUG) Log.i(TAG, "save or update favor, flag=" + flag);
      // The field is replaced before the text is stored, so the in-memory copy and the saved copy
      // describe the same offer.
      givens = newGivens;
      saveGivens(payText);
    }
  }

  /**
   * Overwrites any earlier value under "p_givens"; commit writes synchronously on the calling
   * thread.
   */
  final void saveGivens(String givensText) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * save json to platform preferences, no matter the given is the same with the stored
     */
    CipherUtil cu = new CipherUtil(cipherKey);
    String encrypted = cu.encrypt(givensText);
    sp.edit().putString("p_givens", encrypted).commit();
  }

  void activate() {
    // Only moves pending (0) to available (1); any other value is left as it is, but the queue is
    // still flushed.
    if (state == 0)
      state = 1;
    poller.flush();
  }

  /**
   * Returns null when nothing can be decrypted or when Gson cannot parse the text, so a damaged
   * entry acts like an empty one.
   */
  private Givens loadGivens() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    String gText = sp.getString("p_givens", null);
    CipherUtil cu = new CipherUtil(cipherKey);
    String decrypted = cu.decrypt(gText);

    Givens result;
    if (decrypted == null)
      result = null;
    else {
      result = null;
      try {
        Object parsed = new com.google.gson.Gson().fromJson(decrypted, (Type) Givens.class);
        result = com.google.gson.internal.Primitives.wrap(Givens.class).cast(parsed);
      } catch (Exception e) {
        // unreadable stored data is treated as no givens
      }
    }

    return result;
  }

  /**
   * Replaces givens with the stored copy first, so lookups made during a background check see the
   * last saved data.
   */
  final void checkGivens() {
    givens = loadGivens();
    SharedPreferences sp = context.getSharedPreferences("skynet", Context.MODE_PRIVATE);
    long t = sp.getLong("last_givens_check_t", -1);
    long now = System.currentTimeMillis();
    long interval = now - t;
    // re-check at most once a day
    boolean checkDue =
        (t == -1 || interval >= 86400000L);
    if (checkDue) {
      // The task gets the "skynet" preferences; activate is not called on this path.
      TaskExecutor.getExecutor().execute(new GivensCheckTask(this, sp));
    } else {
      if (LogConfig.DEBUG) Log.i(TAG, "givens checked in less than a day");
      activate();
    }
  }

  /**
   * returns the gifts of the given product as a json array, "[]" if there are none
   *
   * @param productIdf
   * @return
   */
  public synchronized String getGivensForProduct(String productIdf) {
    String result = EMPTY_LIST;
    Givens rgivens = givens;
    if (rgivens == null) {
      if (LogConfig.DEBUG) Log.w(TAG, "no given products");
    } else {
      // expiry is only checked until the first lookup that finds the givens valid
      if (expiryPending) {
        long now = System.currentTimeMillis();
        if (rgivens.expired < now) {
          if (LogConfig.DEBUG) Log.w(TAG, "givens expired");
          return result;
        }
        expiryPending = false;
      }

      Givens.Given target = null;
      ArrayList<Givens.Given> itemList = rgivens.list;
      if (itemList == null) {
        if (LogConfig.DEBUG) Log.i(TAG, "givens list is null");
      } else if (itemList.size() == 0) {
        if (LogConfig.DEBUG) Log.i(TAG, "givens list.size() is 0");
      } else {
        boolean purchased = false;
        // The loop does not stop at a match, so if several entries share the id the last one wins;
        // purchased gathers the flag of every entry.
        for (Givens.Given e : itemList) {
          if (e != null && e.product_identifier != null
              && e.product_identifier.equals(productIdf))
            target = e;
          if (e.purchased) {
            purchased = true;
          }
        }

        // With one_hit 1, any purchased entry blocks all gifts. Example: A is purchased and B is
        // not; asking for B gives "[]" here but B's gifts when one_hit is 0.
        if (rgivens.one_hit == 1) {
          if (!purchased && target != null) {
            ArrayList<Givens.Given.GivenItem> givens = target.gift;
            if (givens != null && givens.size() != 0)
              result = new com.google.gson.Gson().toJson(givens);
          } else {
            if (LogConfig.DEBUG) Log.i(TAG, "target not found or one purchased, one_hit=1");
          }
        }

        else if (target == null || target.purchased) {
          if (LogConfig.DEBUG) Log.i(TAG, "target not found or it has been purchased, one_hit=0");
        } else {
          ArrayList<Givens.Given.GivenItem> givens = target.gift;
          if (!(givens == null || givens.size() == 0))
            result = new com.google.gson.Gson().toJson(givens);
        }
      }
    }
    return result;
  }

  public String getGivensId() {
    String result = null;
    if (givens != null) {
      result = givens.id;
    }
    return result;
  }

  /**
   * Result is delivered through the handler by a posted task, not returned; with a null handler
   * the work is done but nothing is posted.
   */
  public void getGivensListForProduct(final PluginResultHandler handler) {
    // if are not ready, put a task into queue
    if (state == 0) {
      // The call is recorded by class, method name, parameter types and arguments so the poller
      // can replay this same method later.
      poller.enqueue(getClass(), this, "getGivensListForProduct",
          new Class<?>[] {PluginResultHandler.class}, new Object[] {handler});
    } else if (state == 1) {
      PluginResult result = null;
      try {
        JSONArray jsonArray = new JSONArray();
        // Each entry becomes an object {productId: giftsArray}; a null givens or list throws here
        // and ends in the ERROR result below.
        for (Givens.Given given : givens.list) {
          String product = getGivensForProduct(given.product_identifier);
          JSONArray jsonProducts = new JSONArray(product);
          JSONObject json = new JSONObject();
          json.put(given.product_identifier, jsonProducts);
          jsonArray.put(json);
        }
        result = new PluginResult(PluginResult.Status.OK, jsonArray.toString());

      } catch (Exception e) {
        e.printStackTrace();
        result = new PluginResult(PluginResult.Status.ERROR, "");
      }
      if (handler != null)
        PaymentPlugin.getInstance().post(new GivensResultTask(this, handler, result));

    }
    // path into syncing progress
    else {
      // Later calls are queued until activate moves state from 0 to 1; set first, as checkGivens may
      // activate at once.
      state = 0;
      checkGivens();
      if (handler != null)
        PaymentPlugin.getInstance().post(new GivensPendingTask(this, handler));
    }
  }

  @Override
  public synchronized void onProductPurchased(String productIdf) {
    Givens g = givens;
    if (g == null)
      return;

    ArrayList<Givens.Given> glist = g.list;
    Givens.Given target = null;
    if (glist == null)
      return;

    // Unlike the lookup loop, this stops at the first entry with the given id.
    for (Givens.Given given : glist) {
      if (given != null && given.product_identifier != null) {
        if (given.product_identifier.equals(productIdf)) {
          target = given;
          break;
        }
      }
    }

    if (target == null)
      return;

    // if platform's syncing occurs after purchasing the non-consumable product
    if (target.purchased) {
      if (LogConfig.DEBUG) Log.i(TAG, "purchased once");
      return;
    }

    target.purchased = true;
    if (LogConfig.DEBUG) Log.i(TAG, "new item purchased, idf=" + target.product_identifier);
    // Saves the whole set, re-serialized, so the purchased flag survives a restart; the id is
    // unchanged, so saveIfChanged would skip it.
    saveGivens(new com.google.gson.Gson().toJson(g));

  }
}
