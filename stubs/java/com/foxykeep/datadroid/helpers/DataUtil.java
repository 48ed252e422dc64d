package com.foxykeep.datadroid.helpers;

import org.json.JSONObject;

/**
 * Stand-in for DataDroid's JSON reading helpers (not served by any registry): read a value from a
 * JSONObject that may be null or lack the key.
 */
public final class DataUtil {

    private DataUtil() {
    }

    /** The value as a string, or null when the object is null or the key missing or null. */
    public static String manageString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    /** The value as a long (numbers or numeric strings), else 0. */
    public static long manageLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key);
    }

    /** The value as an int (numbers or numeric strings), else the given default. */
    public static int manageInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }
}
