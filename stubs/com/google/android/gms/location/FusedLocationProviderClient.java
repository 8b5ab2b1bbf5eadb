// Replaces Play services' FusedLocationProviderClient with updates from Android's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = context.getSystemService(LocationManager.class);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.builder.build(),
                new Handler(looper)::post, callback);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        locationManager.removeUpdates(callback);
    }

    public Task<Location> getLastLocation() {
        // The task is finished at once here; Play services' task completes later.
        return new Task<>(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER), null);
    }
}
