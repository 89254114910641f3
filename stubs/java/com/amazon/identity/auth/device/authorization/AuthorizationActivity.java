/* Stand-in for Amazon's sign-in screen (com.amazon.identity.auth.device.authorization), declared for GameCircle: it shows nothing. */
package com.amazon.identity.auth.device.authorization;

import android.app.Activity;

public class AuthorizationActivity extends Activity {
}
