/*
 * Modules must be loaded first, because loading also resumes the host with the activity the
 * modules use. After that, permission answers, GPS fixes and a maps activity are fed in after the
 * calls that wait for them. The run test chains these into one printed session, and
 * RCTLocationPackageTest reuses the same steps on a fresh instance for each test.
 */
package com.dorsario.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorsario.location.module.location.RCTLocationModule;
import com.dorsario.location.module.navigation.RCTMapNavigationModule;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

// Plays a React Native app calling the library; Robolectric's shadows play the device.
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    final Application application = RuntimeEnvironment.getApplication();
    final ReactActivity activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    final ReactApplicationContext context = new ReactApplicationContext(application);
    /**
     * Wraps the same LocationManager that the stub location and settings clients fetch, so fixes
     * and provider switches made here reach the library.
     */
    final ShadowLocationManager gps = shadowOf(application.getSystemService(LocationManager.class));

    Map<String, NativeModule> loadModules() {
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : new RCTLocationPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        // Must come after the modules exist, because the stub context notifies only the lifecycle
        // listeners registered by then.
        context.onHostResume(activity);
        return modules;
    }

    /**
     * A grant is recorded on the shadow application first, so later permission checks see it; the
     * result then goes to the activity, whose stub forwards it to the module's listener. 0 is
     * PERMISSION_GRANTED and -1 is PERMISSION_DENIED; 2020 matches the module's request code.
     */
    void answerPermission(boolean granted) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (granted) {
            shadowOf(application).grantPermissions(permissions);
        }
        activity.onRequestPermissionsResult(2020, permissions, new int[]{granted ? 0 : -1});
    }

    /**
     * Idles the main looper after the fix, so listener calls posted there run before the caller
     * reads its promise.
     */
    void deliverFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        gps.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int gpsUpdateRequests() {
        return gps.getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    void installMaps() {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /**
     * Keeps only the latest outcome as text: String.valueOf of a resolved map reads like
     * {latitude=1.0, longitude=2.0}, a rejection gives the exception message, and reusing one
     * Answer overwrites its earlier text.
     */
    static class Answer implements Promise {
        String text;

        @Override
        public void resolve(Object value) {
            text = String.valueOf(value);
        }

        @Override
        public void reject(Throwable throwable) {
            text = throwable.getMessage();
        }
    }

    @Test
    public void run() {
        // Needs both system properties: an unset one makes getProperty return null, and
        // parseDouble then throws NullPointerException.
        double latitude = Double.parseDouble(System.getProperty("latitude"));
        double longitude = Double.parseDouble(System.getProperty("longitude"));
        Map<String, NativeModule> modules = loadModules();
        RCTLocationModule location = (RCTLocationModule) modules.get("RCTLocationModule");
        Answer answer = new Answer();

        // The promise stays open until the permission answer and then a fix arrive, and the next
        // two lines supply them in that order.
        location.getCurrentLocation(answer);
        answerPermission(true);
        deliverFix(latitude, longitude);
        System.out.println("getCurrentLocation -> " + answer.text);
        // The reused Answer now holds the permission result instead of the fix.
        location.hasLocationPermissions(answer);
        System.out.println("hasLocationPermissions -> " + answer.text);
        location.startLocation(null);
        answerPermission(true);
        System.out.println("startLocation -> GPS update requests: " + gpsUpdateRequests());
        // A host pause removes the updates, so this count reads 0.
        context.onHostPause();
        System.out.println("onHostPause -> GPS update requests: " + gpsUpdateRequests());

        installMaps();
        WritableMap point = Arguments.createMap();
        point.putDouble("latitude", latitude);
        point.putDouble("longitude", longitude);
        ((RCTMapNavigationModule) modules.get("RCTMapNavigationModule")).mapNavigation(point, answer);
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("mapNavigation -> " + answer.text + ", started " + started.getData() + " in " + started.getPackage());
    }
}
