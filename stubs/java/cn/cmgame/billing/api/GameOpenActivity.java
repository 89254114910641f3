/*
 * Stand-in for the China Mobile billing SDK's opening activity (cn.cmgame.billing.api.GameOpenActivity), which a
 * China Mobile build's splash starts. It shows no carrier splash: it starts the game's activity (the app's string
 * g_class_name) and finishes.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class GameOpenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String game = getString(getResources().getIdentifier("g_class_name", "string", getPackageName()));
        startActivity(new Intent().setComponent(new ComponentName(getPackageName(), game)));
        finish();
    }
}
