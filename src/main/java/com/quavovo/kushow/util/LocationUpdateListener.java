/*
 * Forwards LocationManager events to every callback in LocationHelper's list, reading the helper's
 * package-visible fields directly.
 */
package com.quavovo.kushow.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {

    final LocationHelper helper;

    LocationUpdateListener(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // On enable, reports the provider's last known fix, which may be null, as a location
        // update.
        Location location = helper.locationManager.getLastKnownLocation(provider);
        if (helper.callbacks != null) {
            for(LocationHelper.LocationCallback callback : helper.callbacks) {
                callback.onLocationUpdate(location);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A disabled provider is reported as an update with a null location rather than through
        // onLocationError, so callbacks must handle null.
        if (helper.callbacks != null) {
            for(LocationHelper.LocationCallback callback : helper.callbacks) {
                callback.onLocationUpdate(null);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (helper.callbacks != null) {
            for(LocationHelper.LocationCallback callback : helper.callbacks) {
                callback.onLocationUpdate(location);
            }
        }
    }

}
