/* Stand-in for Amazon GameCircle's GetAchievementsResponse (com.amazon.ags.api.achievements). */
package com.amazon.ags.api.achievements;

import java.util.List;

public class GetAchievementsResponse {
    private final List<Achievement> achievements;

    GetAchievementsResponse(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public List<Achievement> getAchievementsList() {
        return achievements;
    }
}
