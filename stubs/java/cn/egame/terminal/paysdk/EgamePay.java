/*
 * Stand-in for China Telecom egame's pay SDK (cn.egame.terminal.paysdk.EgamePay) in its 4.1 form (pay with a Map).
 * A payment answers unpaid (cancelled) unless test code sets outcome; a paid answer first sends the SDK's
 * SMS-sent broadcast. No SMS is sent and nothing is charged.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class EgamePay {
    public static final int PAID = 0, FAILED = 1, CANCELLED = 2;
    /** What pay answers: CANCELLED unless test code sets PAID or FAILED. */
    public static int outcome = CANCELLED;

    public static void init(Context context) {
    }

    public static void pay(Context context, final Map<String, String> params, final EgamePayListener listener) {
        final int answer = outcome;
        if (answer == PAID) {
            context.sendOrderedBroadcast(new Intent("com.egame.smspayforegame.sent"), null, null, null,
                    Activity.RESULT_OK, null, null);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (answer == PAID) listener.paySuccess(params);
                else if (answer == FAILED) listener.payFailed(params, -1);
                else listener.payCancel(params);
            }
        });
    }
}
