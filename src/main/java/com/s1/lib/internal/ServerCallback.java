package com.s1.lib.internal;

/** Receives the outcome of an asynchronous server request, on the main thread. */
public interface ServerCallback {
    void onSuccess(Object result);

    void onError(ServerError error);
}
