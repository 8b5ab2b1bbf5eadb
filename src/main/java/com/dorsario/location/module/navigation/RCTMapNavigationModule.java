/*
 * Opens turn-by-turn navigation to a given coordinate in the Google Maps app for React Native
 * callers. mapNavigation needs latitude and longitude keys, builds a google.navigation URI and
 * resolves an empty map once the activity starts; it rejects when a key is missing, no Maps
 * activity handles the intent, or there is no current activity.
 */
package com.dorsario.location.module.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Locale;

public class RCTMapNavigationModule extends ReactContextBaseJavaModule implements IMapNavigation {

    public RCTMapNavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    @Override
    public void mapNavigation(ReadableMap params, Promise promise) {
        if (params.hasKey("latitude") && params.hasKey("longitude")) {
            double latitude = params.getDouble("latitude");
            double longitude = params.getDouble("longitude");

            // Locale.US keeps the decimal point regardless of the device locale
            Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", latitude, longitude));
            Intent request = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Pinning the package means the intent resolves only if Google Maps is installed, so
            // the resolveActivity check below doubles as an install check.
            request.setPackage("com.google.android.apps.maps");
            Activity activity = getCurrentActivity();
            if (request.resolveActivity(getReactApplicationContext().getPackageManager()) != null
                    && activity != null) {
                activity.startActivity(request);
                // Resolves right after startActivity, so success means only that Maps was
                // launched, not that navigation began.
                promise.resolve(Arguments.createMap());
            } else {
                promise.reject(new Exception("Launch google map client error; Place check client install"));
            }
        } else {
            promise.reject(new Exception("request params error; miss key: latitude, longitude"));
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "RCTMapNavigationModule";
    }
}
