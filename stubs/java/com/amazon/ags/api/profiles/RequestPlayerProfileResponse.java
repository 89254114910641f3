/* Stand-in for Amazon GameCircle's RequestPlayerProfileResponse (com.amazon.ags.api.profiles). */
package com.amazon.ags.api.profiles;

public class RequestPlayerProfileResponse {
    private final Player player;

    public RequestPlayerProfileResponse(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
