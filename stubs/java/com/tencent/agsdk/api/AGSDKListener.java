package com.tencent.agsdk.api;

/** Stand-in for the Tencent AGSDK listener: told when the notice bar shows or hides. */
public interface AGSDKListener {
    void onNoticeBar(boolean shown, String text);
}
