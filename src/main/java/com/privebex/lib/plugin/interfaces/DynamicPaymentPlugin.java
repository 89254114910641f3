package com.privebex.lib.plugin.interfaces;

import com.s1.lib.internal.RequestCallback;

/** A payment channel registered at run time; told through RequestCallback whether registration took. */
public abstract class DynamicPaymentPlugin extends AbstractPaymentPlugin implements RequestCallback {
    public abstract long geNonce();

    public abstract String getSign();
}
