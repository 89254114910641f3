/*
 * Fronts the SDK for the game: initialize creates a main-thread Handler, sets up SdkEnvironment
 * and the PluginManager registry, then on that thread initializes the payment and init plugins.
 * Most later calls check that initialize has run, post a Runnable to the same Handler, look up
 * their plugin by name and translate its PluginResult2 into the game's listener call. The only
 * shared state is sApiHandler, which doubles as the initialized flag. The pay_ledou getters answer
 * synchronously instead of posting, and fall back to 0, false or an empty string when that plugin
 * is not registered.
 */
package com.dornero.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.s1.data.json.JsonMapper;
import com.s1.data.json.JsonParams;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.interfaces.ActivityV3Interface;
import com.s1.lib.plugin.interfaces.LedouPaymentAbstract;
import com.s1.lib.plugin.interfaces.NoticeInterface;
import com.s1.lib.plugin.leisure.interfaces.InitializeAbstract;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.plugin.leisure.interfaces.WeixinAbstract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's entry point to the SDK. initialize starts the plugin registry and the "init" plugin;
 * every other call goes, on the main thread, to the plugin that serves it.
 */
public class Skynet {
    /** Null until initialize; calls are posted to it. */
    protected static Handler sApiHandler;

    /** Told when the SDK is ready and when a user has logged in. */
    public interface SkynetInterface {
        /**
         * Called once the pay_ledou plugin reports OK from its initialize, or straight away when
         * no such plugin is registered; a non-OK payment result means it is never called. It does
         * not wait for the init plugin.
         */
        void onSdkInitializeCompleted();

        /**
         * Called when the init plugin answers OK with non-null data; the data becomes a SkynetUser
         * by being written to JSON and read back, so only matching field names are filled.
         */
        void onUserLoggedIn(SkynetUser user);
    }

    /**
     * Used by sendWeixinMessage: OK goes to onSucceeded, any other status to onFailed with the
     * result's message.
     */
    public interface CallBack {
        void onSucceeded();

        void onFailed(String message);
    }

    /**
     * Fed by relay, so onSucceeded gets the result's message text: the raw reply for
     * getActivityList, and the matched activity's user data for getActivityRewards.
     */
    public interface SkynetCallBack {
        void onSucceeded(String result);

        void onFailed(String message);
    }

    public interface OnCallBack {
        void onFinish(String result);
    }

    public interface ExitCallback {
        void onExitCanceled();

        void onExitConfirmed();
    }

    /**
     * productId here is the identifier the payment result carries when it has one, otherwise the
     * id the game asked to buy.
     */
    public interface PurchaseCallback {
        void onPurchaseFailed(String productId, String errorMessage);

        void onPurchaseSucceeded(String productId);
    }

    public interface RedeemListener {
        void onRedeemSucceed(String message);

        void onRedeemFail(String message);
    }

    /**
     * onLoginCanceled covers every non-OK login result, errors included; the Bundle holds each
     * field of the result as a string.
     */
    public interface LoginListener {
        void onLoginCanceled();

        void onUserLoggedIn(Bundle user);
    }

    /**
     * onSucceeded never gets null: when parsing yields null the list passed is empty.
     */
    public interface OnNoticeCallBack {
        void onSucceeded(List<SkynetNotice> notices);

        void onFailed(String message);
    }

    /** A message shared through Weixin. */
    public static class WeixinMessage {
        /**
         * The fields are read into a map when sendWeixinMessage is called, under the keys
         * msg_type, share_type, title, desc, text and imageBYTE.
         */
        public int msgType;
        public int msgShareType;
        public String msgTitle;
        public String msgDescription;
        public String fieldText;
        public byte[] image;
    }

    /** Throws unless initialize has run. */
    protected static void checkInit() {
        // sApiHandler serves as the initialized flag, since initialize assigns it before anything
        // else.
        if (sApiHandler == null) {
            throw new IllegalStateException("Skynet.initialize must be called first");
        }
    }

    private static Object plugin(String name) {
        // Every lookup passes a null context; initialize calls getInstance(activity) before any
        // lookup it posts. The pay_ledou result is null-checked in initialize and the getters; the
        // other callers cast and use what comes back.
        return PluginManager.getInstance((Context) null).getPlugin(name);
    }

    public static void initialize(final Activity activity, final SkynetSettings settings,
            final SkynetInterface listener, final boolean loginOnInit) {
        // A Handler on the main looper, so every posted call, and the plugin calls it makes, runs
        // on the main thread whatever thread the game calls from.
        sApiHandler = new Handler(Looper.getMainLooper());
        SdkEnvironment.init(activity, settings.appKey, settings.appSecret);
        PluginManager.getInstance(activity);
        // Posted rather than run inline, so even when initialize runs on the main thread the
        // plugin setup happens only after it returns.
        sApiHandler.post(new Runnable() {
            public void run() {
                LedouPaymentAbstract payment = (LedouPaymentAbstract) plugin("pay_ledou");
                // Without a payment plugin the SDK counts as ready at once; with one, readiness
                // waits for its OK.
                if (payment != null) {
                    payment.initialize(activity, settings.appKey, settings.appSecret,
                            SdkEnvironment.getInstance().getChannelId(), new PluginResultHandler2() {
                                public void onHandlePluginResult(PluginResult2 result) {
                                    if (result.getStatus() == PluginResult2.Status.OK && listener != null) {
                                        listener.onSdkInitializeCompleted();
                                    }
                                }
                            });
                } else if (listener != null) {
                    listener.onSdkInitializeCompleted();
                }
                ((InitializeAbstract) plugin("init")).initialize(activity, settings.appKey, settings.appSecret,
                        new PluginResultHandler2() {
                            public void onHandlePluginResult(PluginResult2 result) {
                                // Nothing is reported for an OK result without data, or for any
                                // other status.
                                if (result.getStatus() == PluginResult2.Status.OK && result.getData() != null
                                        && listener != null) {
                                    // The round trip through JSON converts whatever object the
                                    // plugin returns into SkynetUser by field name: userID,
                                    // username and avatarUrl.
                                    JsonMapper mapper = new JsonMapper();
                                    listener.onUserLoggedIn(
                                            mapper.fromJson(mapper.toJson(result.getData()), SkynetUser.class));
                                }
                            }
                        }, loginOnInit);
            }
        });
    }

    /**
     * Answers synchronously on the caller's thread; 0 when no pay_ledou plugin is registered.
     */
    public static int getSoundStatus() {
        checkInit();
        LedouPaymentAbstract payment = (LedouPaymentAbstract) plugin("pay_ledou");
        return payment == null ? 0 : payment.getSoundStatus();
    }

    public static boolean isAuthorized() {
        checkInit();
        return ((UserInterface) plugin("user")).isAuthorized();
    }

    public static boolean isOperaterVersion() {
        checkInit();
        LedouPaymentAbstract payment = (LedouPaymentAbstract) plugin("pay_ledou");
        // False when no pay_ledou plugin is registered.
        return payment != null && payment.isOperaterVersion();
    }

    public static String getGivensForProduct(String productId) {
        checkInit();
        LedouPaymentAbstract payment = (LedouPaymentAbstract) plugin("pay_ledou");
        // An empty string when no pay_ledou plugin is registered, otherwise what the plugin
        // returns for productId.
        return payment == null ? "" : payment.getGivensForProduct(productId);
    }

    public static String getChannelId() {
        // Does not call checkInit; it reads the channel straight from SdkEnvironment, which
        // initialize sets up.
        return SdkEnvironment.getInstance().getChannelId();
    }

    public static void purchaseProduct(final Activity activity, final String productId,
            final PurchaseCallback callback) {
        checkInit();
        sApiHandler.post(new Runnable() {
            public void run() {
                ((LedouPaymentAbstract) plugin("pay_ledou")).purchaseProduct(activity, productId,
                        new PluginResultHandler2() {
                            public void onHandlePluginResult(PluginResult2 result) {
                                // Data that is not a JsonParams is replaced by an empty one, so
                                // data is never null in the lines below.
                                JsonParams data = result.getData() instanceof JsonParams
                                        ? (JsonParams) result.getData() : new JsonParams();
                                // For a request for p1, data with identifier p2 reports p2; data
                                // without identifier reports p1.
                                String id = data.has("identifier") ? data.get("identifier").getAsString() : productId;
                                if (result.getStatus() == PluginResult2.Status.OK) {
                                    callback.onPurchaseSucceeded(id);
                                } else {
                                    // The error text prefers the data's error field over the
                                    // result's own message.
                                    callback.onPurchaseFailed(id,
                                            data.has("error") ? data.get("error").getAsString() : result.getMessage());
                                }
                            }
                        });
            }
        });
    }

    public static void sendWeixinMessage(WeixinMessage message, final CallBack callback) {
        checkInit();
        // Built now on the caller's thread, so reassigning a field of message after this call does
        // not change what is sent.
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", message.msgType);
        data.put("share_type", message.msgShareType);
        data.put("title", message.msgTitle);
        data.put("desc", message.msgDescription);
        data.put("text", message.fieldText);
        data.put("imageBYTE", message.image);
        sApiHandler.post(new Runnable() {
            public void run() {
                ((WeixinAbstract) plugin("weixin")).sendWeixinMessage(data, new PluginResultHandler2() {
                    public void onHandlePluginResult(PluginResult2 result) {
                        if (result.getStatus() == PluginResult2.Status.OK) {
                            callback.onSucceeded();
                        } else {
                            callback.onFailed(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    public static void showRedeemView(final Activity activity, final RedeemListener listener) {
        checkInit();
        sApiHandler.post(new Runnable() {
            public void run() {
                ((LedouPaymentAbstract) plugin("pay_ledou")).showRedeemView(activity, new PluginResultHandler2() {
                    public void onHandlePluginResult(PluginResult2 result) {
                        if (result.getStatus() == PluginResult2.Status.OK) {
                            // The result's message goes to the listener on success and on failure
                            // alike.
                            listener.onRedeemSucceed(result.getMessage());
                        } else {
                            listener.onRedeemFail(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    public static void showLoginView(final Activity activity, final String extraInfo, final LoginListener listener) {
        checkInit();
        sApiHandler.post(new Runnable() {
            public void run() {
                ((UserInterface) plugin("user")).login(activity, extraInfo, UserInterface.LoginType.SWITCH_ACCOUNT,
                        new PluginResultHandler2() {
                            public void onHandlePluginResult(PluginResult2 result) {
                                // Any non-OK status, error or cancel, is reported as canceled.
                                if (result.getStatus() != PluginResult2.Status.OK) {
                                    listener.onLoginCanceled();
                                    return;
                                }
                                Bundle user = new Bundle();
                                // The data's string form is parsed as one JSON object; each value
                                // is stored via String.valueOf, so a null value becomes the text
                                // null and a nested value becomes its toString form.
                                Map<String, Object> fields = new JsonMapper().fromJsonByType(
                                        String.valueOf(result.getData()), Map.class);
                                for (Map.Entry<String, Object> field : fields.entrySet()) {
                                    user.putString(field.getKey(), String.valueOf(field.getValue()));
                                }
                                listener.onUserLoggedIn(user);
                            }
                        });
            }
        });
    }

    /** The payment SDK's exit dialog: OK confirms, anything else cancels. */
    public static void showExit(final Activity activity, final ExitCallback callback) {
        checkInit();
        sApiHandler.post(new Runnable() {
            public void run() {
                ((LedouPaymentAbstract) plugin("pay_ledou")).showExit(activity, new PluginResultHandler2() {
                    public void onHandlePluginResult(PluginResult2 result) {
                        if (result.getStatus() == PluginResult2.Status.OK) {
                            callback.onExitConfirmed();
                        } else {
                            callback.onExitCanceled();
                        }
                    }
                });
            }
        });
    }

    public static void getNoticeContent(final OnNoticeCallBack callback) {
        checkInit();
        sApiHandler.post(new Runnable() {
            public void run() {
                ((NoticeInterface) plugin("notice")).getNoticeContent(new PluginResultHandler2() {
                    public void onHandlePluginResult(PluginResult2 result) {
                        if (result.getStatus() != PluginResult2.Status.OK) {
                            callback.onFailed(result.getMessage());
                            return;
                        }
                        // The data's string form is parsed as a JSON array of notices, each object
                        // filling id and content by name.
                        List<SkynetNotice> notices = new JsonMapper().fromJsonByType(String.valueOf(result.getData()),
                                new com.google.gson.reflect.TypeToken<List<SkynetNotice>>() { }.getType());
                        // A parse that yields null is reported as success with an empty list, not
                        // as failure.
                        callback.onSucceeded(notices == null ? new ArrayList<SkynetNotice>() : notices);
                    }
                });
            }
        });
    }

    public static void getActivityList(int type, final SkynetCallBack callback) {
        checkInit();
        final Map<String, String> params = new HashMap<String, String>();
        // The type goes to the plugin as a string, so type 3 is sent as "3".
        params.put("type", String.valueOf(type));
        sApiHandler.post(new Runnable() {
            public void run() {
                ((ActivityV3Interface) plugin("activity_h5")).getActivityList(params, relay(callback));
            }
        });
    }

    /**
     * The rewards of the event: the user's data of the activity whose custom_event_id is eventId,
     * found in the activity list.
     */
    public static void getActivityRewards(final String eventId, final SkynetCallBack callback) {
        checkInit();
        sApiHandler.post(new Runnable() {
            public void run() {
                final ActivityV3Interface activities = (ActivityV3Interface) plugin("activity_h5");
                // Asked with empty params, so the search runs over whatever list the plugin
                // returns for no filter.
                activities.getActivityList(new HashMap<String, String>(), new PluginResultHandler2() {
                    public void onHandlePluginResult(PluginResult2 result) {
                        if (result.getStatus() != PluginResult2.Status.OK) {
                            callback.onFailed(result.getMessage());
                            return;
                        }
                        // The list is read from the result's message, the text relay would pass to
                        // onSucceeded; each activity is a generic map.
                        List<Map<String, Object>> list = new JsonMapper().fromJsonByType(result.getMessage(),
                                new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() { }.getType());
                        for (Map<String, Object> activity : list) {
                            // Compared as text, so a missing custom_event_id gives "null". The
                            // first matching activity wins, and its id, cast to Number and
                            // truncated to int, selects the user data.
                            if (String.valueOf(activity.get("custom_event_id")).equals(eventId)) {
                                activities.getUserInfo(((Number) activity.get("id")).intValue(),
                                        new HashMap<String, Object>(), relay(callback));
                                return;
                            }
                        }
                        // No match reports the localized activity_no_found string from the SDK
                        // resources.
                        callback.onFailed(ResourceManager.getInstance(SdkEnvironment.getInstance().getContext())
                                .getString("activity_no_found"));
                    }
                });
            }
        });
    }

    /** Each OK result's message to onSucceeded, anything else to onFailed. */
    static PluginResultHandler2 relay(final SkynetCallBack callback) {
        // The result's message goes to the callback in both cases; its data is not used.
        return new PluginResultHandler2() {
            public void onHandlePluginResult(PluginResult2 result) {
                if (result.getStatus() == PluginResult2.Status.OK) {
                    callback.onSucceeded(result.getMessage());
                } else {
                    callback.onFailed(result.getMessage());
                }
            }
        };
    }
}
