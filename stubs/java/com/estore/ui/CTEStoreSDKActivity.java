/*
 * Stand-in for China Telecom e-store's pay activity (com.estore.ui.CTEStoreSDKActivity). It finishes at once with
 * extra "resultCode": -1 (cancelled) unless test code sets resultCode (0 paid, other values failed); a paid answer
 * first sends the SDK's SMS-sent broadcast. No SMS is sent and nothing is charged.
 */
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CTEStoreSDKActivity extends Activity {
    public static int resultCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resultCode == 0) {
            sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, RESULT_OK, null, null);
        }
        setResult(RESULT_OK, new Intent().putExtra("resultCode", resultCode));
        finish();
    }
}
