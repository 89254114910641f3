/*
 * Stand-in for Amazon GameCircle's AchievementsClient (com.amazon.ags.api.achievements): the player's achievements,
 * kept in memory; an achievement appears with its first progress.
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {
    private static final List<Achievement> ACHIEVEMENTS = new ArrayList<Achievement>();

    public AGResponseHandle<GetAchievementsResponse> getAchievements(Object... userData) {
        // Achievements with no progress yet are missing here, whereas GameCircle lists every
        // achievement defined for the game.
        return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(ACHIEVEMENTS));
    }

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String id, float percent, Object... userData) {
        Achievement achievement = null;
        for (Achievement a : ACHIEVEMENTS) {
            achievement = a.getId().equals(id) ? a : achievement;
        }
        if (achievement == null) {
            ACHIEVEMENTS.add(achievement = new Achievement(id));
        }
        achievement.progress = Math.max(achievement.progress, percent);
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
    }

    public void showAchievementsOverlay() {
        AmazonGamesClient.showOverlay("achievements");
    }
}
