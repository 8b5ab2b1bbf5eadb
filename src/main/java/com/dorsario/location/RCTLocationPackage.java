/*
 * Registers the library with a React Native host: each createNativeModules call builds two new
 * modules, one for location and one for map navigation, both on the context the host passes in.
 */
package com.dorsario.location;

import com.dorsario.location.module.location.RCTLocationModule;
import com.dorsario.location.module.navigation.RCTMapNavigationModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public class RCTLocationPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return List.of(new RCTLocationModule(reactContext), new RCTMapNavigationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Empty, so the package adds no native views.
        return List.of();
    }
}
