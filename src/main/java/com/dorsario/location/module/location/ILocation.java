/*
 * Contract to start or stop continuous location updates, or fetch one fix into a promise.
 */
package com.dorsario.location.module.location;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

public interface ILocation {
    void startLocation(ReadableMap options);

    void stopLocation();

    void getCurrentLocation(Promise promise);
}
