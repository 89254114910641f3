/* Stand-in for China Telecom egame's usage log (cn.egame.terminal.sdk.log.EgameAgent): records nothing. */
package cn.egame.terminal.sdk.log;

import android.content.Context;

public class EgameAgent {
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
