package com.google.android.gms.location;

import android.text.format.DateUtils;

/**
 * Stand-in for Google Play services' location request (the served library needs Play services):
 * the wanted update interval (fastest interval and priority are accepted and not used).
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval = DateUtils.HOUR_IN_MILLIS;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
