// Stand-in for the WeChat SDK (libammsdk.jar, com.tencent.mm.sdk): WeChat's answer to a request (errCode 0 = done, -2 = cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();
}
