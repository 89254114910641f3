/* Stand-in for Amazon GameCircle's Achievement (com.amazon.ags.api.achievements). */
package com.amazon.ags.api.achievements;

public class Achievement {
    private final String id;
    float progress;

    Achievement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public float getProgress() {
        return progress;
    }
}
