package com.privebex.android.payment.frame.bean;

import java.util.ArrayList;

/** The gifts that come with products, as the server sends them; expired in ms, one_hit 1: gifts end with any purchase. */
public class Givens {
    public String id;
    public long expired;
    public int one_hit;
    public ArrayList<Given> list;

    /** The gifts of one product. */
    public static class Given {
        public String product_identifier;
        public boolean purchased;
        public ArrayList<GivenItem> gift;

        /** One gift. */
        public static class GivenItem {
            public String identifier;
            public String name;
            public int count;
        }
    }
}
