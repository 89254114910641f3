package com.privebex.android.payment.frame.bean;

import com.s1.lib.internal.BaseModel;

/** A product of the game as the server lists it; type 2 is owned once bought. */
public class Product extends BaseModel {
    public static final int TYPE_NON_CONSUMABLE = 2;
    public String id;
    public String identifier;
    public String name;
    public String description;
    public float price;
    public int type;
}
