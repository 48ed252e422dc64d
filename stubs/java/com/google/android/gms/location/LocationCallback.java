package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location callback (the served library needs Play services):
 * receives the updates of FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
