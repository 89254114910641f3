/* Stand-in for InMobi 4.x's IMErrorCode (com.inmobi.monetization). */
package com.inmobi.monetization;

public enum IMErrorCode {
    NO_FILL
}
