/*
 * Stores and reads two timestamps in the default shared preferences: when news and when feeds were
 * last viewed. A getter returns -1 when its value was never saved. Writes use apply(), which saves
 * to disk asynchronously, but a read right after a write already sees the new value from memory.
 */
package com.galvimex.andbraunschweig.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefHelper {

    public static final String TIME_VIEWED_LAST_NEWS  = "timeViewedLastNews";
    public static final String TIME_VIEWED_LAST_FEEDS = "timeViewedLastFeeds";

    private PrefHelper() {
    }

    public static void setTimeViewedLastNews(Context context, long timeStamp) {
        getPrefs(context).edit().putLong(TIME_VIEWED_LAST_NEWS, timeStamp).apply();
    }

    public static long getTimeViewedLastNews(Context context) {
        return getPrefs(context).getLong(TIME_VIEWED_LAST_NEWS, -1);
    }

    public static void setTimeViewedLastFeeds(Context context, long timeStamp) {
        getPrefs(context).edit().putLong(TIME_VIEWED_LAST_FEEDS, timeStamp).apply();
    }

    public static long getTimeViewedLastFeeds(Context context) {
        return getPrefs(context).getLong(TIME_VIEWED_LAST_FEEDS, -1);
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
