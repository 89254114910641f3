package com.privebex.android.payment.frame.bean;

import com.s1.lib.internal.BaseModel;

import java.util.HashMap;

/** A product with its sale settings: owned, pay list allowed, and the channel codes by payConfigKey. */
public class Item extends BaseModel {
    public Product product;
    public boolean isOwned;
    public boolean allowPayList;
    public HashMap<String, HashMap<String, Object>> payConfig;
}
