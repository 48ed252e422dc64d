package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stand-in for Google Play services' location entry point (the served library needs Play
 * services, which cannot run here): hands out the LocationManager-backed client.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
