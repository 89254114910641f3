/* Stand-in for Amazon GameCircle's AmazonGames (com.amazon.ags.api): the signed-in service's clients. */
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.profiles.ProfilesClient;

public interface AmazonGames {
    AchievementsClient getAchievementsClient();

    ProfilesClient getProfilesClient();

    LeaderboardsClient getLeaderboardsClient();

    void showGameCircle();
}
