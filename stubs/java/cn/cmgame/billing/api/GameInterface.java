/*
 * Stand-in for China Mobile's game billing SDK (cn.cmgame.billing.api.GameInterface), with the members the
 * payment channels call. Billing answers unpaid (result 2, failed) unless test code sets payResult; a paid
 * answer first sends the SDK's SMS-sent broadcast, as the SDK's SMS would. No SMS is sent and nothing is charged.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {
    /** The broadcast the SDK sends when its billing SMS has gone out. */
    public static final String SMS_SENT_ACTION = "cn.cmgame.billing.sms.SENT";
    /** The code doBilling answers: 2 (failed) unless test code sets 1 or 4 (paid) or 3 (cancelled). */
    public static int payResult = 2;
    /** The last billing asked for: "index sms" or "index ui". */
    public static String lastBilling;
    private static final Set<String> activated = new HashSet<String>();

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object extra);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static void initializeApp(Activity activity) {
    }

    public static void doBilling(final Context context, boolean useSms, boolean isRepeated, final String billingIndex,
            String cpParam, final IPayCallback callback) {
        lastBilling = billingIndex + (useSms ? " sms" : " ui");
        final int code = payResult;
        if (code == 1 || code == 4) {
            if (!isRepeated) activated.add(billingIndex);
            context.sendOrderedBroadcast(new Intent(SMS_SENT_ACTION), null, null, null, Activity.RESULT_OK, null, null);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(code, billingIndex, null);
            }
        });
    }

    /** True once a non-repeated billing index is paid. */
    public static boolean getActivateFlag(String billingIndex) {
        return activated.contains(billingIndex);
    }

    public static int getGamePlayerAuthState() {
        return 0;
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    /** The SDK's exit dialog. */
    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context).setMessage("Exit the game?").setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                }).show();
    }
}
