// Replaces Play services' LocationCallback; here it listens to Android's GPS provider itself.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;

public abstract class LocationCallback implements LocationListener {
    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocationResult(new LocationResult(location));
    }

    /**
     * Only the loss is reported; re-enabling GPS gives no availability call here.
     */
    @Override
    public void onProviderDisabled(String provider) {
        onLocationAvailability(new LocationAvailability(false));
    }
}
