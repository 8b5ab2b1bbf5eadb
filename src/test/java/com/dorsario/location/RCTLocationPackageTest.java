/*
 * Drives both modules through HostExample and asserts on three things: the promise text, the
 * permission requests and activities the shadow activity recorded, and the GPS listeners left
 * registered. JUnit makes a new instance for each test, so the host field gives every test its own
 * activity, context and shadow GPS. The helpers pair each module call with the answer it waits on,
 * because permission results, fixes and provider switches arrive only when a test supplies them.
 */
package com.dorsario.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dorsario.location.module.location.RCTLocationModule;
import com.dorsario.location.module.navigation.RCTMapNavigationModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RCTLocationPackageTest {
    private final HostExample host = new HostExample();

    private RCTLocationModule location() {
        return (RCTLocationModule) host.loadModules().get("RCTLocationModule");
    }

    /**
     * Returns the resolved text, a map string such as {result=true}.
     */
    private static String permitted(RCTLocationModule module) {
        HostExample.Answer answer = new HostExample.Answer();
        module.hasLocationPermissions(answer);
        return answer.text;
    }

    /**
     * Answers the permission prompt right after the request. The returned Answer stays empty until
     * a fix is delivered, unless the module has already rejected, as it does on a denial or with
     * GPS off.
     */
    private HostExample.Answer currentLocation(RCTLocationModule module, boolean granted) {
        HostExample.Answer answer = new HostExample.Answer();
        module.getCurrentLocation(answer);
        host.answerPermission(granted);
        return answer;
    }

    /**
     * Idles the main looper so provider-change calls posted there, such as the stub callback's
     * onProviderDisabled, run before the next assertion.
     */
    private void setGpsEnabled(boolean enabled) {
        host.gps.setProviderEnabled("gps", enabled);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hostFindsBothModulesByName() {
        assertEquals(Set.of("RCTLocationModule", "RCTMapNavigationModule"), host.loadModules().keySet());
    }

    @Test
    public void hasLocationPermissionsFollowsTheGrant() {
        RCTLocationModule module = location();
        assertEquals("{result=false}", permitted(module));
        // No permission request is pending, so only the grant recorded on the shadow application
        // changes the answer.
        host.answerPermission(true);
        assertEquals("{result=true}", permitted(module));
    }

    @Test
    public void getCurrentLocationAsksPermissionThenResolvesTheFix() {
        // No fix has been delivered yet, so the Answer is still empty here.
        HostExample.Answer answer = currentLocation(location(), true);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(2020, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        host.deliverFix(48.1374, 11.5755);
        assertEquals("{latitude=48.1374, longitude=11.5755}", answer.text);
    }

    @Test
    public void settingsFlowTurnsLocationOnAndLossOfLocationRejects() {
        // With GPS off, the stub settings check fails with a ResolvableApiException, so no fix is
        // requested.
        setGpsEnabled(false);
        RCTLocationModule module = location();
        assertEquals("location request init failed", currentLocation(module, true).text);
        ShadowActivity.IntentForResult settings = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // 2021 is the code the module resolves with, and the activity result below must carry it
        // back.
        assertEquals(2021, settings.requestCode);

        setGpsEnabled(true);
        // Acts as the return from settings with GPS now on; the module's activity listener sees
        // code 2021 and RESULT_OK.
        host.context.onActivityResult(host.activity, 2021, Activity.RESULT_OK, null);
        HostExample.Answer answer = currentLocation(module, true);
        host.deliverFix(1, 2);
        assertEquals("{latitude=1.0, longitude=2.0}", answer.text);

        // A request still waiting on a fix is rejected once GPS turns off, through the stub
        // callback reporting no availability.
        answer = currentLocation(module, true);
        setGpsEnabled(false);
        assertEquals("location not available", answer.text);
    }

    @Test
    public void deniedPermissionOrNoActivityGetsNoLocation() {
        RCTLocationModule module = location();
        assertEquals("location permission denied", currentLocation(module, false).text);
        module.startLocation(null);
        host.answerPermission(false);
        assertEquals(0, host.gpsUpdateRequests());
        // This context is never resumed, so the module has no current activity; with no grant
        // recorded either, it answers false and rejects as denied.
        module = new RCTLocationModule(new ReactApplicationContext(host.application));
        assertEquals("{result=false}", permitted(module));
        assertEquals("location permission denied", currentLocation(module, false).text);
    }

    @Test
    public void updatesRunFromStartUntilStopOrHostPause() {
        RCTLocationModule module = location();
        module.startLocation(null);
        host.answerPermission(true);
        // 10000 ms is the interval the module uses for null options.
        assertEquals(10000, host.gps.getLocationRequests("gps").get(0).getIntervalMillis());
        module.stopLocation();
        assertEquals(0, host.gpsUpdateRequests());
        module.startLocation(null);
        host.answerPermission(true);
        assertEquals(1, host.gpsUpdateRequests());
        // A host pause ends the updates without any call to stopLocation.
        host.context.onHostPause();
        assertEquals(0, host.gpsUpdateRequests());
    }

    @Test
    public void mapNavigationStartsMapsOrRejects() {
        RCTMapNavigationModule module = (RCTMapNavigationModule) host.loadModules().get("RCTMapNavigationModule");
        HostExample.Answer answer = new HostExample.Answer();
        WritableMap point = Arguments.createMap();
        point.putDouble("latitude", 48.1374);
        module.mapNavigation(point, answer);
        assertEquals("request params error; miss key: latitude, longitude", answer.text);

        point.putDouble("longitude", 11.5755);
        module.mapNavigation(point, answer);
        // Both keys are set, but no activity handles the navigation intent yet.
        assertEquals("Launch google map client error; Place check client install", answer.text);

        host.installMaps();
        module.mapNavigation(point, answer);
        // Success resolves with an empty map, printed as {}.
        assertEquals("{}", answer.text);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Coordinates are formatted with six decimals, so 48.1374 becomes 48.137400 and 11.5755
        // becomes 11.575500.
        assertEquals("google.navigation:q=48.137400,11.575500", started.getDataString());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }
}
