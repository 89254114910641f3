/* Stand-in for Amazon GameCircle's ProfilesClient (com.amazon.ags.api.profiles): the signed-in player. */
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;

public class ProfilesClient {
    private final Player player;

    public ProfilesClient(Player player) {
        this.player = player;
    }

    /**
     * Ignores userData, which GameCircle hands back through the response.
     */
    public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile(Object... userData) {
        return new AGResponseHandle<RequestPlayerProfileResponse>(new RequestPlayerProfileResponse(player));
    }
}
