/*
 * Drives one transaction from the intent to a single exit in notifyTransaction. onCreate fills
 * payParams from the intent and the product, then pays directly or starts the async profile flow,
 * whose callbacks and dialog listeners come back through showLastPayment, showPaymentList,
 * preparePayment and startPaymentPlugin. preparePayment must run before startPaymentPlugin,
 * because it sets method, price and the channel codes that the channel reads from payParams. The
 * handler, dialogs and lifecycle callbacks all share the fields on the main thread, and once a
 * channel exists the lifecycle events are forwarded to it.
 */
package com.privebex.android.payment.frame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.privebex.android.payment.frame.MethodsSyncer;
import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.android.payment.frame.PurchaseNotifier;
import com.privebex.android.payment.frame.bean.ChargeMethod;
import com.privebex.android.payment.frame.bean.ChargeMethodsWrapper;
import com.privebex.android.payment.frame.bean.Item;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.PrefUtil;
import com.privebex.lib.utils.RandomUtil;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The payment activity that PaymentPlugin starts for one transaction: pays with the method the frame chose
 * (show_type 1), or offers the remembered method or the list of the server's payment profile (show_type 2),
 * runs the channel plugin and hands its result to PaymentPlugin.onTransactionFinished.
 */
public class PriveBexActivity extends Activity {
    private static final String PROFILE = "paymentprofile";
    /**
     * Becomes true once a channel was found, and from then on the back key no longer cancels.
     */
    boolean isChangeOk;
    boolean ldbSupported;
    ChargeMethodsWrapper chargeMethodsWrapper;
    Handler handler;
    ResourceManager resourceLoader;
    /**
     * Copied into payParams in onCreate; a later assignment to this field does not change that map
     * entry.
     */
    String balance = "-1";
    String noticeTitle;
    String noticeContent;
    HashMap priorityMap = new HashMap();
    int lastMethodId = -1;
    /**
     * Set by showLastPayment and used as the first button's id in the last-payment dialog.
     */
    int rememberedMethodId = -1;
    Item payInfo;
    HashMap<String, Object> payParams = new HashMap<String, Object>();
    private PaymentPlugin plugin;
    private PaymentMethod method;
    private AbstractPaymentPlugin channel;
    private PaymentDialog dialog;
    private int transactionId;
    private float price;
    /**
     * Set by the first result other than CREATED_ORDER; after that every later result is ignored.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin = PaymentPlugin.getInstance();
        resourceLoader = new ResourceManager(this);
        // Messages are handled on the main looper: 2 carries a map whose "price" is a numeric
        // string, and 10 carries error text that is toasted and ends the transaction.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    showPaymentDialog(Float.parseFloat((String) ((HashMap) msg.obj).get("price")));
                } else if (msg.what == 10) {
                    Toast.makeText(PriveBexActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    notifyTransaction(new PluginResult(PluginResult.Status.ERROR, (String) msg.obj));
                }
            }
        };
        Intent intent = getIntent();
        transactionId = intent.getIntExtra("transaction_id", 0);
        // payInfo must not be null, because every later step reads payInfo.product.
        payInfo = plugin.findItemByIdentifier(intent.getStringExtra("identifier"));
        price = intent.getFloatExtra("price", 0f);
        // A missing or non-positive price extra falls back to the product price; for example, an
        // extra of 0 with a product price of 6.0 pays 6.0.
        if (price <= 0) price = payInfo.product.price;
        String desc = intent.getStringExtra("desc_online");
        payParams.put("context", this);
        payParams.put("id", payInfo.product.id);
        payParams.put("name", payInfo.product.name);
        payParams.put("desc", TextUtils.isEmpty(desc) ? payInfo.product.description : desc);
        payParams.put("game.name", String.valueOf(getApplicationInfo().loadLabel(getPackageManager())));
        payParams.put("type", Integer.valueOf(payInfo.product.type));
        payParams.put("extral_info", intent.getStringExtra("extral_info"));
        payParams.put("balance", balance);
        lastMethodId = PrefUtil.getInt(PaymentPlugin.KEY_LAST_METHOD_ID);
        // A missing show_type counts as direct, so the intent's method id is paid without any
        // dialog.
        if (intent.getIntExtra("show_type", PaymentPlugin.SHOW_TYPE_DIRECT) == PaymentPlugin.SHOW_TYPE_DIRECT) {
            int methodId = intent.getIntExtra("method", -1);
            // If the id maps to no method, method stays null and startPaymentPlugin ends the
            // transaction with the no_propriate_pay_method error.
            preparePayment(methodId, price);
            payParams.put("pay_from", PayStatistics.typeCodeDefault);
            countWithMethod(methodId, PayStatistics.typeCodeDefault);
            startPaymentPlugin();
        } else {
            TaskExecutor.execute("GET", PROFILE, profileParams(), 0, null, new LastPaymentCallback(this, price));
        }
    }

    /**
     * Reads the price field at call time, so after preparePayment the request carries the chosen
     * price, sent as its String.valueOf text, for example "6.0".
     */
    private HashMap<String, Object> profileParams() {
        SdkEnvironment env = SdkEnvironment.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_key", env.getConfigValue("consumer_key"));
        params.put("identifier", payInfo.product.identifier);
        params.put("price", String.valueOf(price));
        params.put("auth_game_type", env.getConfigValue("game_type"));
        params.put("cli_ver", env.getConfigValue("sdk_version"));
        return params;
    }

    /** The payment profile, on a worker thread: its JSON text or a ServerError. */
    Object requestPaymentProfileOnBlock() {
        return TaskExecutor.request("GET", PROFILE, profileParams(), 0, String.class, 15000L);
    }

    Object requestPaymentNotice() {
        return TaskExecutor.request("GET", PROFILE + "/notice", profileParams(), 0, String.class, 15000L);
    }

    void showNoticeDialog(long delay) {
        handler.postDelayed(new Runnable() {
            public void run() {
                // noticeTitle and noticeContent are read when the delay expires, not when posting,
                // and a finishing activity shows nothing.
                if (!isFinishing()) new AlertDialog.Builder(PriveBexActivity.this).setTitle(noticeTitle)
                        .setMessage(noticeContent).setPositiveButton(android.R.string.ok, null).show();
            }
        }, delay);
    }

    /** Offers the remembered method when the server still serves it, else the list. */
    void showLastPayment(int methodId, float price) {
        // Only a method the frame still knows locally is offered; otherwise the full list is
        // loaded.
        PaymentMethod remembered = plugin.getMethod(methodId);
        if (remembered == null) {
            showPaymentList(price);
            return;
        }
        rememberedMethodId = methodId;
        TaskExecutor.execute("GET", PROFILE, profileParams(), 0, null, new LastPaymentCheckCallback(this, remembered, price));
    }

    void showLastPaymentDialog(ChargeMethod chargeMethod, float price) {
        // The second button's id, -1, means another method; the price is appended to the title,
        // for example "<last_payment_title> 6.0".
        show(new PaymentDialog(this, resourceLoader.getString("last_payment_title") + " " + price,
                new int[] {rememberedMethodId, -1},
                new String[] {label(chargeMethod), resourceLoader.getString("change_method")},
                price, new PaymentSelectListener(this)), new ExitOnBackListener(this));
    }

    /** Loads the payment profile and the notice, then shows the list (message 2). */
    void showPaymentList(float price) {
        // ProfileLoadTask blocks on the profile and notice requests, so it runs on the executor,
        // not the main thread.
        TaskExecutor.getExecutor().execute(new ProfileLoadTask(this, price));
    }

    /**
     * Runs on the main thread from message 2 and needs chargeMethodsWrapper already loaded; an
     * empty result list gives a dialog with a title and no buttons.
     */
    private void showPaymentDialog(float price) {
        int size = chargeMethodsWrapper.result.size();
        int[] ids = new int[size];
        String[] labels = new String[size];
        for (int i = 0; i < size; i++) {
            ids[i] = chargeMethodsWrapper.result.get(i).identifier;
            labels[i] = label(chargeMethodsWrapper.result.get(i));
        }
        String title = resourceLoader.getString("pay_list_title") + " " + price;
        // The balance is shown only when ldbSupported, for example "<pay_list_title> 6.0 (120)".
        show(new PaymentDialog(this, ldbSupported ? title + " (" + balance + ")" : title, ids, labels, price,
                new PaymentMethodListener(this)), new CancelOnBackListener(this));
    }

    private void show(PaymentDialog paymentDialog, DialogInterface.OnKeyListener backListener) {
        // An async answer can arrive after the activity began closing; then nothing is shown and
        // the dialog field keeps its old value.
        if (isFinishing()) return;
        // Kept so notifyTransaction and onDestroy can silence and close the open dialog.
        dialog = paymentDialog;
        dialog.setOnKeyListener(backListener);
        dialog.show();
    }

    private String label(ChargeMethod chargeMethod) {
        PaymentMethod local = plugin.getMethod(chargeMethod.identifier);
        // A local method's description wins over the server name, and a non-empty discount is
        // appended, for example "Card" and "-10%" give "Card -10%".
        String name = local != null ? local.description : chargeMethod.name;
        return TextUtils.isEmpty(chargeMethod.discount) ? name : name + " " + chargeMethod.discount;
    }

    void preparePayment(int methodId, float price) {
        this.price = price;
        method = plugin.getMethod(methodId);
        payParams.put("methodid", String.valueOf(methodId));
        payParams.put("price", Float.valueOf(price));
        // Codes apply only when the method is known and the item has a payConfig; putAll then
        // replaces any keys already set under the same name, price included.
        HashMap<String, Object> codes = method == null || payInfo.payConfig == null ? null : payInfo.payConfig.get(method.payConfigKey);
        if (codes != null) payParams.putAll(codes);
    }

    /** Counts a click on a method, from the given place (pay_from). */
    void countWithMethod(int methodId, String payFrom) {
        PayStatistics.recordEventFull(payInfo.product.id, PayStatistics.codeS000101, payFrom, String.valueOf(methodId));
        PayStatistics.reportPayClick();
    }

    /** Runs the chosen method's channel, after getting its order id from the server when the method wants one. */
    void startPaymentPlugin() {
        channel = method == null ? null : MethodsSyncer.channel(method);
        if (channel == null) {
            notifyTransaction(new PluginResult(PluginResult.Status.ERROR, plugin.getString("no_propriate_pay_method")));
            return;
        }
        // Set before any order request, so a back press during that request is ignored.
        isChangeOk = true;
        if (!method.needCreateOrderFromServer) {
            // Without a server order, the id is either 24 random characters or the transaction id
            // as text, for example 7 gives "7".
            payParams.put("order.id", method.needGenerateOrder ? RandomUtil.randomString(24) : String.valueOf(transactionId));
            pay();
            return;
        }
        PurchaseNotifier.createOrder(PurchaseNotifier.orderParams(payInfo.product.id, price, method.methodId),
                new ServerCallback() {
                    public void onSuccess(Object result) {
                        try {
                            // The reply must be JSON text with an "id"; any parse failure ends the
                            // transaction with the exception text as the error.
                            payParams.put("order.id", new JSONObject((String) result).getString("id"));
                            pay();
                        } catch (Exception e) {
                            notifyTransaction(new PluginResult(PluginResult.Status.ERROR, String.valueOf(e)));
                        }
                    }

                    public void onError(ServerError error) {
                        Toast.makeText(PriveBexActivity.this, resourceLoader.getString("NETWORK_ERROR"), Toast.LENGTH_SHORT).show();
                        notifyTransaction(new PluginResult(PluginResult.Status.ERROR, error.toString()));
                    }
                });
    }

    private void pay() {
        channel.onCreate(this, null);
        channel.pay(payParams, new PluginResultHandler() {
            public void onHandlePluginResult(final PluginResult result) {
                // The channel may answer on any thread, so the result is moved to the UI thread
                // where the other fields are used.
                runOnUiThread(new Runnable() {
                    public void run() {
                        notifyTransaction(result);
                    }
                });
            }
        });
    }

    void resultCancel() {
        notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
    }

    /** Hands the result to the frame once (CREATED_ORDER may come before it); a paid method and price are remembered. */
    void notifyTransaction(PluginResult result) {
        if (finished) return;
        // CREATED_ORDER leaves finished false, so the frame hears about the order and the activity
        // stays open for the final result.
        finished = result.getStatus() != PluginResult.Status.CREATED_ORDER;
        if (dialog != null) {
            // Clearing the listener first stops this dismiss from also being reported as a cancel.
            dialog.listener = null;
            dialog.dismiss();
        }
        int methodId = method == null ? -1 : method.methodId;
        Bundle extras = new Bundle();
        extras.putInt("transaction_id", transactionId);
        extras.putInt("method", methodId);
        extras.putString("identifier", payInfo.product.identifier);
        extras.putFloat("price", price);
        extras.putString("product_id", payInfo.product.id);
        Bundle details = new Bundle();
        try {
            // Each top-level key becomes a string entry; for example {"order":"A1","amount":6}
            // gives order="A1" and amount="6".
            JSONObject data = new JSONObject(String.valueOf(result.getData()));
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                details.putString(key, data.optString(key));
            }
        } catch (Exception e) {
            // a result without data has no order details
        }
        extras.putBundle("order_details", details);
        // Only an OK result with a known method updates the remembered method and price.
        if (result.getStatus() == PluginResult.Status.OK && method != null) {
            PrefUtil.putInt(PaymentPlugin.KEY_LAST_METHOD_ID, methodId);
            PrefUtil.putFloat(PaymentPlugin.KEY_LAST_PAYMENT_PRICE, price);
        }
        plugin.onTransactionFinished(channel, extras, result, methodId);
        if (finished) finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The channel decides success from the activity result; if a final result was already
        // delivered, notifyTransaction drops this one.
        if (channel != null) {
            notifyTransaction(new PluginResult(channel.isTransactionSuccess(requestCode, resultCode, data)
                    ? PluginResult.Status.OK : PluginResult.Status.ERROR));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (channel != null) channel.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (channel != null) channel.onResume(this);
    }

    @Override
    protected void onPause() {
        if (channel != null) channel.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (channel != null) channel.onDestroy(this);
        if (dialog != null) {
            dialog.listener = null;
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without calling super, the back key never closes the activity directly: it cancels
        // before a channel starts and does nothing afterwards.
        if (!isChangeOk) resultCancel();
    }
}
