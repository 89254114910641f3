/*
 * No-op base for the SDK pay listener and the product sync listener, with empty String-alias and
 * Map forms of each pay callback. TelecomPlugin.payInner subclasses it anonymously and overrides
 * them.
 */
package com.privebex.android.payment.ct;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.privebex.lib.internal.ProductSyncListener;

import java.util.Map;

public class CTListener implements
        EgamePayListener,
        ProductSyncListener {

    public void payCancel(String tradeId) {
    }

    public void payCancel(Map<String, String> map) {
    }

    public void payFailed(String tradeId, int errorCode) {
    }

    public void payFailed(
            Map<String, String> map,
            int errorCode
    ) {
    }

    public void paySuccess(String tradeId) {
    }

    public void paySuccess(Map<String, String> map) {
    }

}
