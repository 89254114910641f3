/* Stand-in for Amazon GameCircle's GetScoresResponse (com.amazon.ags.api.leaderboards). */
package com.amazon.ags.api.leaderboards;

import java.util.List;

public class GetScoresResponse {
    private final List<Score> scores;

    GetScoresResponse(List<Score> scores) {
        this.scores = scores;
    }

    public boolean isError() {
        // Always false in this stub.
        return false;
    }

    public List<Score> getScores() {
        return scores;
    }
}
