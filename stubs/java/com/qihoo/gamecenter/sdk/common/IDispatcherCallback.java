/*
 * Stand-in for the Qihoo 360 game SDK's IDispatcherCallback (com.qihoo.gamecenter.sdk.common):
 * receives the SDK's answer to a Matrix call as a JSON string.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
