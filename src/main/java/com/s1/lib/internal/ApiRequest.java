package com.s1.lib.internal;

import com.privebex.lib.internal.TaskExecutor;

import java.util.HashMap;

/** A request of a known kind, made by {@link ApiRequestFactory}: POSTs its parameters to its path; the reply is a String. */
public class ApiRequest {
    private final String path;
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private ServerCallback callback;

    ApiRequest(String path) {
        this.path = path;
    }

    public ApiRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ApiRequest setCallback(ServerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void send() {
        TaskExecutor.execute("POST", path, params, 0x1101, String.class, callback);
    }
}
