/*
 * Contract to start map navigation to the point in params, answering a promise.
 */
package com.dorsario.location.module.navigation;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

public interface IMapNavigation {
    void mapNavigation(ReadableMap params, Promise promise);
}
