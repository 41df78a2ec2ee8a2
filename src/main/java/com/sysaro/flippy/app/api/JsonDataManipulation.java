package com.sysaro.flippy.app.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * Null-safe readers for response and push payload fields. A missing object, a missing key or a
 * JSON null gives the default: "" for text, false, 0, and "[]" for an array.
 */
public class JsonDataManipulation {

    private static JsonElement getElement(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull())
            return null;
        return object.get(key);
    }

    /**
     * Numbers and booleans come back as their text; a nested object or array as its JSON text.
     */
    public static String getStringJsonData(JsonObject object, String key) {
        JsonElement element = getElement(object, key);
        if (element == null)
            return "";
        if (element.isJsonPrimitive())
            return element.getAsString();
        return element.toString();
    }

    public static boolean getBooleanJsonData(JsonObject object, String key) {
        JsonElement element = getElement(object, key);
        if (element == null || !element.isJsonPrimitive())
            return false;
        try {
            return element.getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    public static int getIntJsonData(JsonObject object, String key) {
        JsonElement element = getElement(object, key);
        if (element == null || !element.isJsonPrimitive())
            return 0;
        try {
            return element.getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the text of the JSON array under key, so it can be parsed back into a JsonArray.
     */
    public static String getArrayJsonData(JsonObject object, String key) {
        JsonElement element = getElement(object, key);
        if (element == null || !element.isJsonArray())
            return "[]";
        return element.toString();
    }

    public static String getStringJSONData(JSONObject object, String key) {
        if (object == null || object.isNull(key))
            return "";
        return object.optString(key, "");
    }
}
