package com.privebex.lib.internal;

/** Markers that a synchronous request returns instead of a reply: FAILED (no network), ERROR (transport error). */
public final class RequestResult {
    public static final Object FAILED = new RequestResult("FAILED");
    public static final Object ERROR = new RequestResult("ERROR");

    private final String name;

    private RequestResult(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
