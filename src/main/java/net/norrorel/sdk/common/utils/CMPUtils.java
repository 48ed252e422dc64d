package net.norrorel.sdk.common.utils;

import android.os.StrictMode;

/**
 * StrictMode helpers: relax the thread's disk policy for a preference access, then restore it.
 */
public final class CMPUtils {

    private CMPUtils() {
    }

    /** Allows disk reads on this thread and returns the policy to restore. */
    public static StrictMode.ThreadPolicy enableDiskReads() {
        return StrictMode.allowThreadDiskReads();
    }

    /** Allows disk writes (and reads) on this thread and returns the policy to restore. */
    public static StrictMode.ThreadPolicy enableDiskWrites() {
        return StrictMode.allowThreadDiskWrites();
    }

    public static void resetStrictMode(StrictMode.ThreadPolicy threadPolicy) {
        StrictMode.setThreadPolicy(threadPolicy);
    }

    /** Restores the policy and hands back the value read under it. */
    public static <T> T resetStrictMode(StrictMode.ThreadPolicy threadPolicy, T value) {
        resetStrictMode(threadPolicy);
        return value;
    }
}
