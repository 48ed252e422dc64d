package com.google.android.youtube.player;

import android.content.Context;

/**
 * Stand-in for the YouTube Android Player API's service check (a Google jar no registry serves):
 * the service always counts as available.
 */
public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SUCCESS;
    }
}
