package com.s1.data.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A JSON value: a new one is an object filled with put; get returns members wrapped the same way. */
public class JsonParams {
    private final JsonElement element;

    public JsonParams() {
        this(new JsonObject());
    }

    JsonParams(JsonElement element) {
        this.element = element;
    }

    /** Stores a String, Number, Boolean, JsonParams, JsonArrayBuilder, Map, List or bean (through Gson). */
    public void put(String key, Object value) {
        element.getAsJsonObject().add(key, JsonMapper.GSON.toJsonTree(value));
    }

    /** The member, or null when absent or JSON null; cast-free for objects, getAsString() for values. */
    public JsonParams get(String key) {
        JsonElement e = element.isJsonObject() ? element.getAsJsonObject().get(key) : null;
        return e == null || e.isJsonNull() ? null : new JsonParams(e);
    }

    public boolean has(String key) {
        return element.isJsonObject() && element.getAsJsonObject().has(key);
    }

    public String getAsString() {
        return element.getAsString();
    }

    JsonElement element() {
        return element;
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
