// Stand-in for the WeChat SDK (libammsdk.jar, com.tencent.mm.sdk): WeChat's answer to a payment request (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public int getType() {
        return 5;
    }
}
