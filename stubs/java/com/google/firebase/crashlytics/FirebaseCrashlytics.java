package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Plain stand-in for Firebase Crashlytics (the served one needs FirebaseApp and component
 * registration that the aapt build does not merge from library manifests): logs what would be
 * reported.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
    }
}
