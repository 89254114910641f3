package com.privebex.android.payment.redeem;

import com.privebex.android.payment.frame.bean.Product;

/** The server's answer to promotioncode/active: promotion_type 2 gives the product. */
public class RedeemResult {
    public int promotion_type;
    public Product product;
}
