package com.s1.lib.internal;

/** Marker for objects exposed to web pages as a JavaScript interface. */
public interface JsInterface {
}
