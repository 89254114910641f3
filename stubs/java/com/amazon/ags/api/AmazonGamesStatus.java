/* Stand-in for Amazon GameCircle's AmazonGamesStatus (com.amazon.ags.api): why the service is not ready. */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    NOT_AUTHENTICATED, NOT_AUTHORIZED, CANNOT_BIND, CANNOT_AUTHORIZE, SERVICE_NOT_OPTED_IN
}
