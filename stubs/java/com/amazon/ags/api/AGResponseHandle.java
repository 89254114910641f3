/*
 * Stand-in for Amazon GameCircle's AGResponseHandle (com.amazon.ags.api): the handle of a request. The stand-in
 * answers from memory, so the response is ready at once and setCallback hands it over directly.
 */
package com.amazon.ags.api;

public class AGResponseHandle<T> {
    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        callback.onComplete(response);
    }
}
