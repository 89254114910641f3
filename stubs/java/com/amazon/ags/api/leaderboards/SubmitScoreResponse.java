/* Stand-in for Amazon GameCircle's SubmitScoreResponse (com.amazon.ags.api.leaderboards): kept in memory, so never an error. */
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse {
    public boolean isError() {
        return false;
    }
}
