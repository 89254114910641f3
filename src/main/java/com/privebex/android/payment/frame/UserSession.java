package com.privebex.android.payment.frame;

import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.PrefUtil;
import com.s1.lib.internal.SdkEnvironment;

/** The logged-in user of the payment SDK (attribute p_uid): the statistics' uid; another user forgets the remembered method. */
final class UserSession {
    private UserSession() {
    }

    static void reset() {
        Object uid = SdkEnvironment.getInstance().getAttribute("p_uid");
        String id = uid == null ? "" : uid.toString();
        if (!id.equals(PrefUtil.getString("p_session_uid", ""))) {
            PrefUtil.remove(PaymentPlugin.KEY_LAST_METHOD_ID);
            PrefUtil.remove(PaymentPlugin.KEY_LAST_PAYMENT_PRICE);
            PrefUtil.putString("p_session_uid", id);
        }
        PayStatistics.setUid(id);
    }
}
