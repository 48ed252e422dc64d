package com.galvimex.andsportfive.util;

import android.app.Activity;
import android.util.Log;

/**
 * Hands screens and events to analytics. No analytics service runs in this build, so each one is
 * written to the log (tag "Analytics").
 */
public final class FirebaseAnalyticsUtils {

    public static final FirebaseAnalyticsUtils INSTANCE = new FirebaseAnalyticsUtils();

    private static final String TAG = "Analytics";

    private FirebaseAnalyticsUtils() {
    }

    /**
     * The activity may be null (a detached fragment's).
     */
    public void trackScreen(Activity activity, String screenName) {
        Log.d(TAG, "screen " + screenName
                + (activity != null ? " (" + activity.getClass().getSimpleName() + ")" : ""));
    }

    public void trackEvent(String category, String action, String label) {
        Log.d(TAG, "event " + category + " / " + action + " / " + label);
    }
}
