/* Stand-in for Amazon GameCircle's UpdateProgressResponse (com.amazon.ags.api.achievements): kept in memory, so never an error. */
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {
    public boolean isError() {
        return false;
    }
}
