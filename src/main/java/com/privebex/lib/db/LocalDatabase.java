/*
 * Opens the SDK's SQLite file at schema version 1, with a single table of paid records (date text,
 * method int, amount float). Raw queries and statements are wrapped so that a failure is logged
 * and swallowed rather than thrown to the caller.
 */
package com.privebex.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privebex.lib.util.LogUtil;

/** The payment SDK's local SQLite database (privebex_payment.db) holding the paid records. */
public class LocalDatabase extends SQLiteOpenHelper {
    private static final String TAG = "LocalDatabase";

    public LocalDatabase(Context context) {
        super(context, "privebex_payment.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade run this again on an existing database without an error.
        db.execSQL("CREATE TABLE IF NOT EXISTS p_paid_records(_date text, _method int, _amount_paid float)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps existing rows: the table is only created when it is absent and is never
        // dropped.
        onCreate(db);
    }

    /** Runs a query; null when it fails. */
    public Cursor query(String sql, String[] args) {
        try {
            // The caller owns the returned cursor and must close it; a null return means the query
            // threw.
            return getReadableDatabase().rawQuery(sql, args);
        } catch (Exception e) {
            LogUtil.error(TAG, "query failed: " + e);
            return null;
        }
    }

    /** Runs a statement with optional bind arguments. */
    public void execute(String sql, Object[] args) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // With null or empty bind arguments, the plain one-argument execSQL is used.
            if (args == null || args.length == 0) db.execSQL(sql);
            else db.execSQL(sql, args);
        } catch (Exception e) {
            LogUtil.error(TAG, "execute failed: " + e);
        }
    }
}
