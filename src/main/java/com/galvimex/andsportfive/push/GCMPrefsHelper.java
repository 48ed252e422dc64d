package com.galvimex.andsportfive.push;

import android.content.Context;

/** Keeps the push registration token. */
public final class GCMPrefsHelper {

    private static final String PREFS = "push";
    private static final String KEY_TOKEN = "registration_id";

    private GCMPrefsHelper() {
    }

    public static void setRegistrationId(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    /** The stored token; "" if none was received yet. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }
}
