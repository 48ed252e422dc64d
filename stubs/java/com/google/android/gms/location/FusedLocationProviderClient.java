package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Working stand-in for Google Play services' fused location client (the served library needs Play
 * services, which cannot run here), backed by android.location.LocationManager: it uses every
 * enabled provider the app may read. The caller must hold a location permission.
 */
public class FusedLocationProviderClient {

    private final LocationManager mLocationManager;
    private final Map<LocationCallback, List<LocationListener>> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A completed task with the newest last known location of the enabled providers, or null. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : mLocationManager.getProviders(true)) {
            final Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(newest);
        return source.getTask();
    }

    /** Each update of any enabled provider reaches the callback on the given looper. */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final List<LocationListener> listeners = new ArrayList<>();
        for (String provider : mLocationManager.getProviders(true)) {
            final LocationListener listener = location ->
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            mLocationManager.requestLocationUpdates(provider, request.mInterval, 0f, listener, looper);
            listeners.add(listener);
        }
        mListeners.put(callback, listeners);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        final List<LocationListener> listeners = mListeners.remove(callback);
        if (listeners != null) {
            for (LocationListener listener : listeners) {
                mLocationManager.removeUpdates(listener);
            }
        }
    }
}
