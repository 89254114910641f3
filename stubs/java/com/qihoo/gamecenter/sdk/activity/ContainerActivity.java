/*
 * Stand-in for the Qihoo 360 game SDK's ContainerActivity (com.qihoo.gamecenter.sdk.activity): the
 * SDK's screen that the game names in the Intents it gives Matrix.invokeActivity. It shows nothing.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
