/* Stand-in for Amazon GameCircle's LeaderboardFilter (com.amazon.ags.constants). */
package com.amazon.ags.constants;

public enum LeaderboardFilter {
    GLOBAL_ALL_TIME, GLOBAL_WEEK, GLOBAL_DAY, FRIENDS_ALL_TIME
}
