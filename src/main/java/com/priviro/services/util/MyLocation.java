/*
 * Answers the caller's LocationResult once, trying GPS before network in two passes: a stored fix
 * from an enabled provider is handed over at once, otherwise the first enabled provider is asked
 * for one fresh fix, and with both providers off the result gets null.
 */
package com.priviro.services.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** Finds the device's location once: the last known fix, else the first update from a provider that is on. */
public class MyLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    @SuppressLint("MissingPermission")
    public void getLocation(Context context, final LocationResult result) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // An enabled provider with no stored fix is passed over, so a network fix beats a GPS
            // that has none yet.
            if (manager.isProviderEnabled(provider) && manager.getLastKnownLocation(provider) != null) {
                result.gotLocation(manager.getLastKnownLocation(provider));
                return;
            }
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                // A null looper delivers the update on the calling thread, which must have a
                // looper; the method returns before the fix arrives.
                manager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        result.gotLocation(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, null);
                return;
            }
        }
        result.gotLocation(null);
    }
}
