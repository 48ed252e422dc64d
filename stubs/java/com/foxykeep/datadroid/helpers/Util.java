package com.foxykeep.datadroid.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for DataDroid's network helper (not served by any registry): connection check through
 * ConnectivityManager.
 */
public final class Util {

    private Util() {
    }

    /** True when there is an active network that is connected. */
    public static boolean hasConnection(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
