package com.s1.lib.internal;

/** An error answer of the SDK server, or of the request layer (err_code -75124 = no network). */
public class ServerError {
    public int err_code;
    public String err_detail;

    public ServerError() {
    }

    public ServerError(int code, String detail) {
        err_code = code;
        err_detail = detail;
    }

    @Override
    public String toString() {
        return err_detail != null ? err_detail : "err_code: " + err_code;
    }
}
