/*
 * Stand-in for China Unicom's WoPlus open payment SDK: its payment activity. It sends no SMS and bills nothing:
 * it finishes at once with resultCode 1 (failed) and a resultStr, unless a test sets resultCode 0 (paid).
 */
package com.unicom.woopenchannelsmspayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnicomWoOpenPaymentMainActivity extends Activity {
    public static int resultCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("resultCode", resultCode);
        data.putExtra("resultStr", resultCode == 0 ? "paid" : "payment failed");
        setResult(RESULT_OK, data);
        finish();
    }
}
