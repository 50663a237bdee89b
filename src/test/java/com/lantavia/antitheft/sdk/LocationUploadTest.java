package com.lantavia.antitheft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's location reaches the cloud: on a "locate" push and once a day. The fix comes from
 * the platform's location manager; the job scheduler's run of LocationJobIntentService is played
 * by the test (the work intent crosses processes, so it is parceled as the system does).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {
    private static final String NEW_LOCATIONS = "com.lantavia.antitheft.sdk.RECEIVE_NEW_LOCATIONS";
    private AntiTheftHost host;
    private LocationManager locationManager;
    private int broadcastsSeen;

    @Before
    public void setUp() throws Exception {
        host = AntiTheftHost.signedIn();
        AntiTheftHost.subscribeToAntiTheft();
        shadowOf(host.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) host.context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The GPS gets a fix. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(12f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** The fix the LocationReceiver handed to the job scheduler, run by LocationJobIntentService; null if none came. */
    private Intent runLocationJob() {
        Intent work = null;
        java.util.List<Intent> broadcasts = shadowOf(host.context).getBroadcastIntents();
        for (Intent intent : broadcasts.subList(broadcastsSeen, broadcasts.size())) {
            if (NEW_LOCATIONS.equals(intent.getAction())) {
                work = intent;
            }
        }
        broadcastsSeen = broadcasts.size();
        if (work == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        work.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        delivered.setExtrasClassLoader(getClass().getClassLoader());
        parcel.recycle();
        Robolectric.buildService(LocationJobIntentService.class).create().get().onHandleWork(delivered);
        return delivered;
    }

    @Test
    public void locatePushUploadsAFreshFix() throws Exception {
        RemoteCommandsTest.push("locate", new JSONObject());
        AntiTheftHost.settle();
        fix(44.4268, 26.1025);
        assertNotNull(runLocationJob());

        JSONObject geo = RemoteCommandsTest.report(host, "report_location").getJSONObject("geo");
        assertEquals(44.4268, geo.getDouble("lat"), 1e-9);
        assertEquals(26.1025, geo.getDouble("long"), 1e-9);
        assertEquals(12, geo.getInt("accuracy"));
    }

    @Test
    public void dailyUploadSendsTheLocationOncePerDay() throws Exception {
        // what the daily task's worker broadcasts to the app
        Intent daily = new Intent("com.lantavia.antitheft.sdk.UPLOAD_LOCATION").setPackage(host.context.getPackageName());
        host.context.sendBroadcast(daily);
        ShadowLooper.idleMainLooper();
        fix(48.8584, 2.2945);
        assertNotNull(runLocationJob());
        assertEquals(48.8584, RemoteCommandsTest.report(host, "report_location").getJSONObject("geo").getDouble("lat"), 1e-9);
        assertTrue(SettingsManager2.getInstance().getLocationLastSync() > 0);

        // the same day again: no new request
        host.context.sendBroadcast(daily);
        ShadowLooper.idleMainLooper();
        fix(48.0, 2.0);
        assertEquals(null, runLocationJob());
        assertEquals(1, host.cloudCalls("connect/antitheft_mgmt", "report_location").size());
    }

    @Test
    public void withoutLocationPermissionNoFixIsAsked() throws Exception {
        shadowOf(host.context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RemoteCommandsTest.push("locate", new JSONObject());
        AntiTheftHost.settle();
        fix(44.4268, 26.1025);

        assertEquals(null, runLocationJob());
        assertTrue(host.cloudCalls("connect/antitheft_mgmt", "report_location").isEmpty());
    }
}
