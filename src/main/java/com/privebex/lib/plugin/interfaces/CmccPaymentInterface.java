package com.privebex.lib.plugin.interfaces;

/** China Mobile's channel: whether an item is activated (bought) with the carrier. */
public interface CmccPaymentInterface {
    boolean getActivateFlag(String code);
}
