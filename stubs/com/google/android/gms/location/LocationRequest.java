// Replaces Play services' LocationRequest with Android's; priorities map to qualities.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    /**
     * The interval starts at 0, while Play services' create() defaults to one hour.
     */
    final android.location.LocationRequest.Builder builder = new android.location.LocationRequest.Builder(0);

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        builder.setIntervalMillis(millis);
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        builder.setMinUpdateIntervalMillis(millis);
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        builder.setMaxUpdateDelayMillis(millis);
        return this;
    }

    public LocationRequest setPriority(int priority) {
        builder.setQuality(priority);
        return this;
    }
}
