/*
 * Static entry points through which a game drives the payment SDK. Each call looks up a plugin by
 * name in the PluginManager at call time, "payment" for the frame and "standard" for exit and
 * sound, and forwards to it. PluginResult callbacks are turned into the game's own listener
 * interfaces. initialize must come first: it sets up SdkEnvironment and the current activity
 * before any plugin is fetched.
 */
package com.privebex.android;

import android.app.Activity;
import android.content.Context;

import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.plugin.interfaces.PaymentFrameAbstract;
import com.privebex.lib.plugin.interfaces.StandardAbstract;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;

/** The payment SDK's facade: purchases, givens and redeem codes through the "payment" frame, exit and sound through "standard". */
public final class PriveBex {
    /** Told when the payment SDK is ready. */
    public abstract static class SkynetInterface {
        public abstract void onSdkInitializeCompleted();
    }

    /** Told the result of a call that answers text. */
    public abstract static class SkynetCallBack {
        public abstract void onSucceeded(String result);

        public abstract void onFailed(String message);
    }

    public interface PurchaseCallback {
        void onPurchaseSucceeded(String identifier);

        void onPurchaseFailed(String identifier, String message);
    }

    public interface RedeemListener {
        void onRedeemSucceed(String message);

        void onRedeemFail(String message);
    }

    public interface ExitCallback {
        void onExitConfirmed();

        void onExitCanceled();
    }

    private PriveBex() {
    }

    private static PaymentFrameAbstract frame() {
        // Looked up on every call, not cached; the cast throws ClassCastException if the plugin
        // registered as "payment" is not a PaymentFrameAbstract.
        return (PaymentFrameAbstract) PluginManager.getInstance((Context) null).getPlugin("payment");
    }

    private static StandardAbstract standard() {
        return (StandardAbstract) PluginManager.getInstance((Context) null).getPlugin("standard");
    }

    /** Starts the frame, tells the payment plugins the app started, then the listener. */
    public static void initialize(final Activity activity, PriveBexSettings settings, final SkynetInterface listener) {
        // The environment is initialised only on the first call. Later calls keep the first appId
        // and appKey and only update the current activity.
        if (SdkEnvironment.getInstance().getContext() == null) SdkEnvironment.init(activity, settings.appId, settings.appKey);
        SdkEnvironment.getInstance().setCurrentActivity(activity);
        final PaymentFrameAbstract frame = frame();
        // The init work is posted to the frame instead of running inline. The listener is told
        // after the plugin loop, on whatever thread the frame runs posted work.
        frame.post(new Runnable() {
            public void run() {
                for (PluginInterface plugin : PluginManager.getInstance((Context) null).getPlugins(OnAppInitListener.class)) {
                    // Of all plugins registered for OnAppInitListener, only the frame and payment
                    // plugins are told here; any others are skipped.
                    if (plugin instanceof PaymentFrameAbstract || plugin instanceof AbstractPaymentPlugin) {
                        ((OnAppInitListener) plugin).onAppInit(activity);
                    }
                }
                // listener may be null.
                if (listener != null) listener.onSdkInitializeCompleted();
            }
        });
    }

    /** Buys the product at its listed price; the frame picks the method or shows the list. */
    public static void purchaseProduct(Activity activity, final String identifier, int methodType,
            final PurchaseCallback callback) {
        // methodType is not forwarded. The frame gets a 0f price, empty strings and 0 in its
        // place.
        frame().purchaseProduct(activity, identifier, 0f, "", "", "", 0, new PluginResultHandler() {
            public void onHandlePluginResult(PluginResult result) {
                if (result.getStatus() == PluginResult.Status.OK) {
                    callback.onPurchaseSucceeded(identifier);
                } else if (result.getStatus() != PluginResult.Status.CREATED_ORDER) {
                    callback.onPurchaseFailed(identifier, result.getMessage());
                }
            }
        });
    }

    public static String getGivensForProduct(String identifier) {
        return frame().getGivensForProduct(identifier);
    }

    public static void getGivensListForProduct(final SkynetCallBack callback) {
        frame().getGivensListForProduct(new PluginResultHandler() {
            public void onHandlePluginResult(PluginResult result) {
                // On failure the result's message is dropped; onFailed always receives an empty
                // string.
                if (result.getStatus() == PluginResult.Status.OK) callback.onSucceeded(result.getMessage());
                else callback.onFailed("");
            }
        });
    }

    /**
     * Shared by both redeem paths, so a code passed in by the game and one entered in the frame's
     * view report the same way. The result's message is passed on in both outcomes.
     */
    private static PluginResultHandler redeemHandler(final RedeemListener listener) {
        return new PluginResultHandler() {
            public void onHandlePluginResult(PluginResult result) {
                if (result.getStatus() == PluginResult.Status.OK) listener.onRedeemSucceed(result.getMessage());
                else listener.onRedeemFail(result.getMessage());
            }
        };
    }

    public static void getRedeemResult(Activity activity, String code, RedeemListener listener) {
        frame().getRedeemResult(activity, redeemHandler(listener), code);
    }

    public static void showRedeemView(Activity activity, RedeemListener listener) {
        frame().showRedeemView(activity, redeemHandler(listener));
    }

    public static boolean isProductPurchased(String identifier) {
        return frame().isProductPurchased(identifier);
    }

    @SuppressWarnings("unchecked")
    public static void registerPaymentPlugin(Context context, Class pluginClass, PaymentMethod method) {
        frame().registerPaymentPlugin(context, pluginClass, method);
    }

    public static void onPause(Activity activity) {
        frame().onPause(activity);
    }

    public static void onResume(Activity activity) {
        frame().onResume(activity);
    }

    /** The game's user logged in: the frame reloads what depends on the user. */
    public static void setAccountInfo(Activity activity, PriveBexAccount account) {
        // The id is stored on its own under p_uid, and the whole account under p_account. Both are
        // set before onUserLogin tells the frame.
        SdkEnvironment.getInstance().setAttribute("p_uid", account.id);
        SdkEnvironment.getInstance().setAttribute("p_account", account);
        frame().onUserLogin();
    }

    public static void setCurrentActivity(Activity activity) {
        SdkEnvironment.getInstance().setCurrentActivity(activity);
    }

    public static void showExit(Activity activity, final ExitCallback callback) {
        standard().showExit(activity, new PluginResultHandler() {
            public void onHandlePluginResult(PluginResult result) {
                // Any status other than OK, errors included, counts as cancelling the exit.
                if (result.getStatus() == PluginResult.Status.OK) callback.onExitConfirmed();
                else callback.onExitCanceled();
            }
        });
    }

    public static boolean isOperaterVersion() {
        return standard().isOperaterVersion();
    }

    public static boolean isSoundEnabled() {
        return standard().isSoundEnabled();
    }

    /** 1: the carrier build wants sound, 2: it wants silence, 3: no carrier build, the game decides. */
    public static int getSoundStatus() {
        // Example: a non-carrier build returns 3 without asking about sound; a carrier build with
        // sound enabled returns 1.
        if (!isOperaterVersion()) return 3;
        return isSoundEnabled() ? 1 : 2;
    }
}
