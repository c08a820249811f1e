package cn.norrovia.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import cn.norrovia.base.ULConfig;

/**
 * Config and JSON getters with defaults: a missing key, a null object or a value of another type
 * gives the default.
 */
public class ULTool {

    public static String getConfigString(String key, String def) {
        return optString(ULConfig.getConfig(), key, def);
    }

    public static JsonObject getConfigJsonObject(String key, JsonObject def) {
        return optJsonObject(ULConfig.getConfig(), key, def);
    }

    public static String optString(JsonObject json, String key, String def) {
        return json == null ? def : asString(json.get(key), def);
    }

    public static JsonObject optJsonObject(JsonObject json, String key, JsonObject def) {
        return json == null ? def : asJsonObject(json.get(key), def);
    }

    public static JsonArray getJsonArray(JsonObject json, String key, JsonArray def) {
        JsonValue value = json == null ? null : json.get(key);
        return value != null && value.isArray() ? value.asArray() : def;
    }

    public static String asString(JsonValue value, String def) {
        return value != null && value.isString() ? value.asString() : def;
    }

    public static JsonObject asJsonObject(JsonValue value, JsonObject def) {
        return value != null && value.isObject() ? value.asObject() : def;
    }
}
