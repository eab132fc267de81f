/*
 * Converts between JSON text and a string-keyed map with one shared Gson instance. object()
 * returns an empty LinkedHashMap where Gson yields null, as it does for empty input.
 */
package x.y;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

final class w {
    private static final Gson GSON = new Gson();
    private static final Type OBJECT = new TypeToken<Map<String, Object>>() { }.getType();

    private w() {
    }

    static Map<String, Object> object(String json) {
        Map<String, Object> value = GSON.fromJson(json, OBJECT);
        return value == null ? new LinkedHashMap<>() : value;
    }

    static String stringify(Map<String, Object> value) {
        return GSON.toJson(value);
    }
}
