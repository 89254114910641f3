package com.s1.data.json;

import com.google.gson.JsonArray;

/** Builds a JSON array of JsonParams, to put into a JsonParams. */
public class JsonArrayBuilder {
    private final JsonArray array = new JsonArray();

    public void add(JsonParams item) {
        array.add(item.element());
    }

    JsonArray array() {
        return array;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
