/*
 * Stand-in for Tencent's offline unipay SDK: the callback of a China Telecom or China Unicom payment.
 */
package com.tencent.unipay.offline;

public interface TencentUnipayCallBack {
    void OnResult(int resultCode, String resultMsg);
}
