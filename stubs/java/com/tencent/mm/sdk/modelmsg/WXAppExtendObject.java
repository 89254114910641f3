// Stand-in for the WeChat SDK (com.tencent.mm.sdk): app data.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
