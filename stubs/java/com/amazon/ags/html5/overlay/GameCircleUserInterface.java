/* Stand-in for Amazon GameCircle's overlay screen (com.amazon.ags.html5.overlay): it shows nothing. */
package com.amazon.ags.html5.overlay;

import android.app.Activity;

public class GameCircleUserInterface extends Activity {
}
