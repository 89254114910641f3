/*
 * Stand-in for Amazon GameCircle's LeaderboardsClient (com.amazon.ags.api.leaderboards): the signed-in player's best
 * score per leaderboard, kept in memory, so the player holds rank 1 of every board it has a score on. lastFilter
 * keeps the filter of the last request.
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> BEST = new HashMap<String, Long>();
    public static LeaderboardFilter lastFilter;
    private final Player player;

    public LeaderboardsClient(Player player) {
        this.player = player;
    }

    public AGResponseHandle<SubmitScoreResponse> submitScore(String id, long score, Object... userData) {
        BEST.put(id, BEST.containsKey(id) ? Math.max(BEST.get(id), score) : score);
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
    }

    public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String id, LeaderboardFilter filter,
            Object... userData) {
        // The filter is only stored in lastFilter, and the scores given do not depend on it,
        // unlike GameCircle, which filters by time span or friends.
        lastFilter = filter;
        return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse(score(id)));
    }

    public AGResponseHandle<GetScoresResponse> getScores(String id, LeaderboardFilter filter, int startRank, int count,
            Object... userData) {
        lastFilter = filter;
        List<Score> scores = new ArrayList<Score>();
        // Other players' scores and ranks past 1 never appear here.
        if (score(id) != null && startRank == 1 && count > 0) {
            scores.add(score(id));
        }
        return new AGResponseHandle<GetScoresResponse>(new GetScoresResponse(scores));
    }

    private Score score(String id) {
        return BEST.containsKey(id) ? new Score(player, 1, BEST.get(id)) : null;
    }

    public void showLeaderboardsOverlay() {
        AmazonGamesClient.showOverlay("leaderboards");
    }

    public void showLeaderboardsOverlay(String id) {
        AmazonGamesClient.showOverlay("leaderboard:" + id);
    }
}
