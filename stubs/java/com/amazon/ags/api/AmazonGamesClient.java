/*
 * Stand-in for Amazon GameCircle's AmazonGamesClient (com.amazon.ags.api). It calls no service: initialize signs in
 * a player named after the activity's package and reports the service ready; achievements and scores are kept in
 * memory; the overlays start the GameCircle screen (GameCircleUserInterface) with the overlay's name as action.
 */
package com.amazon.ags.api;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.api.profiles.ProfilesClient;
import com.amazon.ags.html5.overlay.GameCircleUserInterface;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
    private static AmazonGamesClient client;
    private final Activity activity;
    private final ProfilesClient profiles;
    private final AchievementsClient achievements = new AchievementsClient();
    private final LeaderboardsClient leaderboards;

    private AmazonGamesClient(Activity activity) {
        this.activity = activity;
        Player player = new Player(activity.getPackageName() + ".player");
        profiles = new ProfilesClient(player);
        leaderboards = new LeaderboardsClient(player);
    }

    public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        client = new AmazonGamesClient(activity);
        callback.onServiceReady(client);
    }

    public static void release() {
        client = null;
    }

    /** Starts the GameCircle screen showing the named overlay. */
    public static void showOverlay(String overlay) {
        if (client != null) {
            client.activity.startActivity(new Intent(client.activity, GameCircleUserInterface.class).setAction(overlay));
        }
    }

    public AchievementsClient getAchievementsClient() {
        return achievements;
    }

    public ProfilesClient getProfilesClient() {
        return profiles;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboards;
    }

    public void showGameCircle() {
        showOverlay("gamecircle");
    }
}
