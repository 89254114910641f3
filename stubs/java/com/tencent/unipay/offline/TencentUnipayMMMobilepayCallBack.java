/*
 * Stand-in for Tencent's offline unipay SDK: the callback of a China Mobile MM payment.
 */
package com.tencent.unipay.offline;

import java.util.HashMap;

public interface TencentUnipayMMMobilepayCallBack {
    void onBillingFinish(int resultCode, HashMap result, String resultMessage);

    void onInitFinish(String message);
}
