/*
 * Exposes device location to React Native through the fused location provider from Google Play
 * services. Construction builds a high-accuracy request and checks device location settings
 * asynchronously, recording success in a flag that getCurrentLocation needs before it subscribes
 * for a single fix. Permission requests go through the current ReactActivity, and each public
 * entry on M and above waits for the permission callback before touching the provider. When the
 * settings check fails with a resolvable error, a system dialog is launched, and an OK result in
 * onActivityResult re-runs the settings check. Pausing the host removes the shared
 * continuous-update callback.
 */
package com.dorsario.location.module.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionListener;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class RCTLocationModule extends ReactContextBaseJavaModule implements ILocation, LifecycleEventListener,
        ActivityEventListener {
    /**
     * Reported to React Native by getName; the two request codes tag the permission request and
     * the settings-resolution dialog, so onActivityResult can recognise the dialog's outcome.
     */
    protected String MODULE_NAME = "RCTLocationModule";
    protected int LOCATION_PERMISSION_REQUEST_CODE = 2020;
    protected int REQUEST_CHECK_SETTINGS = 2021;

    /**
     * Created lazily by getFusedLocationProviderClient, so callers should go through that getter
     * rather than read this field.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest mLocationRequest;
    /**
     * Set only by the settings-check callbacks in initLocationSetting; until the asynchronous
     * check succeeds it stays false and getCurrentLocation rejects.
     */
    private boolean mLocationRequestInitSuccess = false;


    public RCTLocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Starts the asynchronous settings check at construction; a getCurrentLocation call that
        // arrives before it succeeds is rejected and triggers another check.
        initLocationSetting();
        // Registering for both event streams is what lets onHostPause stop updates and
        // onActivityResult see the settings dialog's outcome.
        reactContext.addLifecycleEventListener(this);
        reactContext.addActivityEventListener(this);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void hasLocationPermissions(Promise promise) {
        // Resolves a map with a boolean result key rather than rejecting, so a missing or
        // non-React activity reads as false instead of an error.
        WritableMap result = Arguments.createMap();

        // Prior to Marshmallow, Manifest.xml permissions are automatically granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result.putBoolean("result", true);
            promise.resolve(result);
            return;
        }


        ReactActivity reactActivity = getCurrentReactActivity();

        if (reactActivity == null) {
            result.putBoolean("result", false);
            promise.resolve(result);
            return;
        }

        // Comparing against PERMISSION_DENIED means any status other than denied counts as
        // allowed; only fine location is checked.
        boolean isAllowed = reactActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED;
        if (!isAllowed) {
            result.putBoolean("result", false);
        } else {
            result.putBoolean("result", true);
        }
        promise.resolve(result);
    }

    @Override
    @ReactMethod
    public void startLocation(ReadableMap options) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            locationUpdateListener();
        } else {
            // Continuous updates start only if the first grant result is GRANTED; a denial leaves
            // nothing subscribed and reports nothing back.
            requestPermissions(new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        locationUpdateListener();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    @ReactMethod
    public void stopLocation() {
        // Removes the same callback instance that locationUpdateListener registered; the one-shot
        // callbacks from updateLocationInfo remove themselves instead.
        getFusedLocationProviderClient().removeLocationUpdates(onLocationCallback);
    }

    /**
     * Shared between locationUpdateListener and stopLocation so that removal matches the
     * registration by identity.
     */
    private LocationCallback onLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
        }
    };

    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getReactApplicationContext());
        }
        return fusedLocationProviderClient;
    }

    /**
     * Checks device settings against a balanced-power request (10 s interval, at most one update
     * per 5 s) and requests updates on the main looper only after the check passes. A failing
     * check goes to settingFailedFixed; accepting that dialog re-runs initLocationSetting, not
     * this method, so continuous updates begin on a later startLocation call.
     */
    private void locationUpdateListener() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        LocationServices.getSettingsClient(getReactApplicationContext()).checkLocationSettings(builder.build())
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        getFusedLocationProviderClient().requestLocationUpdates(locationRequest, onLocationCallback, getReactApplicationContext().getMainLooper());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        settingFailedFixed(e);
                    }
                });
    }

    private void initLocationSetting() {
        // Builds the high-accuracy request reused by every getCurrentLocation call: 10 s interval,
        // 5 s fastest interval and a 5 s max wait; the settings check below decides whether that
        // request may be used.
        mLocationRequest = LocationRequest.create();

        //设置定位频率--每隔10s获取一次位置信息
        mLocationRequest.setInterval(10 * 1000);

        // 设置最快更新位置信息--5秒更新一次位置信息
        mLocationRequest.setFastestInterval(5000);
        // 设置最大更新时间为5s
        mLocationRequest.setMaxWaitTime(5000);

        //设置定位精度
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        LocationServices.getSettingsClient(getReactApplicationContext()).checkLocationSettings(builder.build())
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Task listeners added without an executor run on the main thread, which
                        // is also where updateLocationInfo reads this flag.
                        mLocationRequestInitSuccess = true;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLocationRequestInitSuccess = false;
                        settingFailedFixed(e);
                    }
                });
    }

    /**
     * Only a ResolvableApiException can open the system settings dialog; other failures are
     * ignored here, and any exception thrown while launching it is printed and swallowed.
     */
    private void settingFailedFixed(Exception e) {
        try {
            if (e instanceof ResolvableApiException) {
                ((ResolvableApiException) e).startResolutionForResult(getCurrentActivity(), REQUEST_CHECK_SETTINGS);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    @ReactMethod
    public void getCurrentLocation(Promise promise) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            updateLocationInfo(promise);
        } else {
            requestPermissions(new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        promise.reject(new Exception("location permission denied"));
                        return false;
                    }
                    // With a null promise both listeners of getLastLocation return at once, so
                    // this call resolves nothing for the caller; the answer comes from
                    // updateLocationInfo.
                    getLastLocation(null);
                    updateLocationInfo(promise);
                    return false;
                }
            });
        }
    }

    private void updateLocationInfo(Promise promise) {
        WritableMap result = Arguments.createMap();
        // A new callback per call gives each promise its own one-shot listener: the first result
        // resolves or rejects, then the callback unregisters itself; if availability turns false
        // first, it rejects and unregisters instead.
        LocationCallback mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = null;
                if (locationResult == null || (location = locationResult.getLastLocation()) == null) {
                    promise.reject(new Exception("cannot get current location info"));
                } else {
                    result.putDouble("latitude", location.getLatitude());
                    result.putDouble("longitude", location.getLongitude());
                    promise.resolve(result);
                }

                try {
                    // Removing inside the callback keeps this a single-fix request; without it
                    // updates would keep arriving about every 10 s and try to settle the same
                    // promise again.
                    getFusedLocationProviderClient().removeLocationUpdates(this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // 根据location availability 判断是否可以定位位置
                if (promise != null && !locationAvailability.isLocationAvailable()) {
                    promise.reject(new Exception("location not available"));
                    try {
                        getFusedLocationProviderClient().removeLocationUpdates(this);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                super.onLocationAvailability(locationAvailability);
            }
        };
        // Both conditions must hold: the request object exists and the asynchronous settings check
        // has succeeded. Otherwise the check is restarted and this call rejects, so a caller can
        // retry once settings are fixed.
        if (mLocationRequest != null && mLocationRequestInitSuccess) {
            getFusedLocationProviderClient().requestLocationUpdates(mLocationRequest, mLocationCallback, getReactApplicationContext().getMainLooper());
        } else {
            initLocationSetting();
            promise.reject(new Exception("location request init failed"));
        }
    }

    /**
     * Reads the provider's cached last location; an empty cache or a failure rejects and also
     * calls startLocation(null) to begin continuous updates, which can fill the cache for a later
     * call.
     */
    private void getLastLocation(Promise promise) {
        WritableMap result = Arguments.createMap();
        getFusedLocationProviderClient().getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (promise == null) {
                    return;
                }

                if (location != null) {
                    result.putDouble("latitude", location.getLatitude());
                    result.putDouble("longitude", location.getLongitude());
                    promise.resolve(result);
                } else {
                    startLocation(null);
                    promise.reject(new Exception("cannot get current location info"));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (promise == null) {
                    return;
                }

                promise.reject(e);
                startLocation(null);
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns null both when there is no activity and when it is not a ReactActivity, since only
     * ReactActivity offers the listener-based permission request used below.
     */
    private ReactActivity getCurrentReactActivity() {
        Activity activity = getCurrentActivity();

        if (activity == null) {
            return null;
        }

        if (activity instanceof ReactActivity) {
            return ((ReactActivity) activity);
        }
        return null;
    }

    public  void requestPermissions(PermissionListener listener) {
        ReactActivity reactActivity = getCurrentReactActivity();
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (reactActivity != null) {
            reactActivity.requestPermissions(permissions, LOCATION_PERMISSION_REQUEST_CODE, listener);
        } else {
            // Without a ReactActivity the listener runs at once with a single DENIED result, so
            // callers take their denial path instead of waiting.
            listener.onRequestPermissionsResult(LOCATION_PERMISSION_REQUEST_CODE, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        }
    }


    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {
        //enter background;
        try {
            // Only the shared continuous-update callback is removed on pause; one-shot requests
            // from getCurrentLocation are left to remove themselves.
            stopLocation();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the settings dialog's OK result re-runs the check, which then sets
        // mLocationRequestInitSuccess so a later getCurrentLocation call can proceed.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHECK_SETTINGS) {
            initLocationSetting();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
