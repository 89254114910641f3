/* Stand-in for Amazon GameCircle's Score (com.amazon.ags.api.leaderboards). */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.profiles.Player;

public class Score {
    private final Player player;
    private final int rank;
    private final long value;

    Score(Player player, int rank, long value) {
        this.player = player;
        this.rank = rank;
        this.value = value;
    }

    public Player getPlayer() {
        return player;
    }

    public int getRank() {
        return rank;
    }

    public long getScoreValue() {
        return value;
    }
}
