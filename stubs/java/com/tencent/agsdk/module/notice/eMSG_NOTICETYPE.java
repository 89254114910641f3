package com.tencent.agsdk.module.notice;

/** Stand-in for the Tencent AGSDK notice type: the kinds of notice AGSDKApi.showNotice shows. */
public enum eMSG_NOTICETYPE {
    eMSG_NOTICETYPE_ALERT, eMSG_NOTICETYPE_SCROLL;

    /** 1 is the alert; any other number gives the scroll bar. */
    public static eMSG_NOTICETYPE getEnum(int value) {
        return value == 1 ? eMSG_NOTICETYPE_ALERT : eMSG_NOTICETYPE_SCROLL;
    }
}
