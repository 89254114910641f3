package com.privebex.lib.internal;

/** Listener told when a product has been purchased, so that owned products can be synced. */
public interface ProductSyncListener {
    /** Called with the purchased product id; does nothing unless overridden. */
    default void onProductPurchased(String id) {
    }
}
