/* Stand-in for the Facebook SDK 3.x SessionState (com.facebook). */
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
