/* Stand-in for Amazon GameCircle's GetPlayerScoreResponse (com.amazon.ags.api.leaderboards): rank and score -1 when the player has none. */
package com.amazon.ags.api.leaderboards;

public class GetPlayerScoreResponse {
    private final Score score;

    GetPlayerScoreResponse(Score score) {
        this.score = score;
    }

    public boolean isError() {
        return false;
    }

    public int getRank() {
        return score == null ? -1 : score.getRank();
    }

    public long getScoreValue() {
        return score == null ? -1 : score.getScoreValue();
    }
}
