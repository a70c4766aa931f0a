/*
 * Answers three questions about location: whether the device's location switch is on, whether
 * either location permission is granted, and which cached fix is the newest. getLastLocation
 * checks permission first, then asks every enabled provider for its last known fix and keeps the
 * most recent by timestamp. It never starts updates, so it returns only what the providers already
 * hold.
 */
package io.ubt.alaeat.customer.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the device's location service is on, whether this app may use it, and its last fix.
 */
public class LocationStatus {
    private final Context context;
    private final LocationManager locationManager;

    private LocationStatus(Context context) {
        // Keeping the application context means an instance never holds on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationStatus getInstance(Context context) {
        // Builds a new instance on every call, and each instance reads the current state when
        // asked.
        return new LocationStatus(context);
    }

    public boolean isLocationServiceEnabled() {
        return locationManager.isLocationEnabled();
    }

    public boolean isPermissionGranted() {
        // Either permission is enough, so a grant of coarse location alone still counts.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The newest fix of the enabled providers, or null without one or without permission. */
    public Location getLastLocation() {
        if (!isPermissionGranted()) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers, so a disabled provider's old fix is
        // never considered.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // A strictly greater time means a tie keeps the provider listed first; providers with
            // no fix are skipped, so the result is null when none has one.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
