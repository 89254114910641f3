/*
 * Wraps a server call as a Runnable, so whoever posts it picks the thread. run blocks on
 * TaskExecutor.request and then answers the ServerCallback on that same thread.
 */
package com.dornero.android.qihoo;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

/**
 * Runs one server request synchronously on the thread that runs it and answers the callback there.
 */
final class HttpRequest implements Runnable {
    final String method;
    final String path;
    final HashMap<String, ?> params;
    final ServerCallback callback;

    HttpRequest(String method, String path, HashMap<String, ?> params, ServerCallback callback) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object result = TaskExecutor.request(this.method, this.path, this.params, 0, String.class, 15000L);
        // The request returns either a ServerError or the answer itself, asked for as a String,
        // and onSuccess receives that answer unchanged.
        if (result instanceof ServerError) {
            this.callback.onError((ServerError) result);
        } else {
            this.callback.onSuccess(result);
        }
    }
}
