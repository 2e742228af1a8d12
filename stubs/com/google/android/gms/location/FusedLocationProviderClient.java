// Stand-in for Play services' FusedLocationProviderClient: Play services is missing here, so this
// hands on to the platform LocationManager over its enabled providers. A SecurityException comes
// back as a failed Task.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    // Shared by all clients: callers request updates through one client and remove them through
    // another, made later from the same context.
    private static final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        // The application context, so that every client reaches the same LocationManager.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    // The newest last-known location over the enabled providers, or null.
    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    // Registers one listener per enabled provider; a second request for the same callback
    // replaces the first.
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeListeners(callback);
        Looper deliveryLooper = looper != null ? looper : Looper.myLooper();
        List<LocationListener> registered = new ArrayList<>();
        try {
            for (String provider : locationManager.getProviders(true)) {
                LocationListener listener = location ->
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, deliveryLooper);
                registered.add(listener);
            }
        } catch (SecurityException e) {
            for (LocationListener listener : registered) {
                locationManager.removeUpdates(listener);
            }
            return Tasks.forException(e);
        }
        synchronized (listeners) {
            listeners.put(callback, registered);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListeners(callback);
        return Tasks.forResult(null);
    }

    private void removeListeners(LocationCallback callback) {
        List<LocationListener> registered;
        synchronized (listeners) {
            registered = listeners.remove(callback);
        }
        if (registered != null) {
            for (LocationListener listener : registered) {
                locationManager.removeUpdates(listener);
            }
        }
    }
}
