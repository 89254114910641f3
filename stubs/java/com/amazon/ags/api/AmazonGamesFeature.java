/* Stand-in for Amazon GameCircle's AmazonGamesFeature (com.amazon.ags.api). */
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements, Leaderboards, Whispersync
}
