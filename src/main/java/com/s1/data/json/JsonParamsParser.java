package com.s1.data.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;

/** Parses JSON text into a JsonParams. */
public class JsonParamsParser {
    /** A JsonParams for the parsed value (an object in callers' use), or null for an empty or null document. */
    public Object parse(Reader reader) {
        JsonElement e = JsonParser.parseReader(reader);
        return e.isJsonNull() ? null : new JsonParams(e);
    }
}
