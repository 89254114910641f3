/*
 * Stand-in for Tencent's offline unipay SDK: the callback of a China Mobile game base (HE) payment.
 */
package com.tencent.unipay.offline;

public interface TencentUnipayHEMobilepayCallBack {
    void onResult(int resultCode, String itemName, Object details);
}
