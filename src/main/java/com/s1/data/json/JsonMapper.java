/*
 * Converts objects to and from JSON through one shared Gson instance, which other classes in this
 * package also use directly.
 */
package com.s1.data.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** The SDK's JSON mapper: objects to JSON and back, on Gson. */
public class JsonMapper {
    /**
     * HTML escaping is off so characters like < and = stay literal; JsonParams and
     * JsonArrayBuilder serialize as their wrapped tree, not their fields.
     */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(JsonParams.class, (JsonSerializer<JsonParams>) (src, type, ctx) -> src.element())
            .registerTypeAdapter(JsonArrayBuilder.class,
                    (JsonSerializer<JsonArrayBuilder>) (src, type, ctx) -> src.array())
            .create();

    public String toJson(Object value) {
        return GSON.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public <T> T fromJsonByType(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
