package com.privebex.android.payment.frame;

import android.content.Context;

import com.privebex.lib.db.LocalDatabase;

/** Opens the frame's database: p_paid_records, and p_unsent_orders for orders the server has not taken yet. */
class DatabaseOpener {
    private final Context context;

    DatabaseOpener(Context context) {
        this.context = context;
    }

    LocalDatabase open() {
        LocalDatabase db = new LocalDatabase(context);
        db.execute("CREATE TABLE IF NOT EXISTS p_unsent_orders(_params text)", null);
        return db;
    }
}
