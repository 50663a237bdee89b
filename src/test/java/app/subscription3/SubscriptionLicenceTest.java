package app.subscription3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.bd.android.connect.subscriptions.EventReceiver;
import com.lantavia.scanner.ScanTestSupport;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import repository.SignedInApp;

/**
 * The scanner's licence follows the app's subscription: unpaid, Dart's on-install scan stays off;
 * once the subscription check finds the subscription a test set, the scan turns on and a newly
 * installed flagged app is reported to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionLicenceTest {

    private static Object onInstallScan(SignedInApp app, Boolean status) throws Exception {
        return SignedInApp.answered(status == null ? app.dart.callFromDart("evrovio", "getOnInstallScanStatus", null)
                : app.dart.callFromDart("evrovio", "setOnInstallScanStatus", Collections.singletonMap("status", status))).getValue();
    }

    @Test
    public void onInstallScanFollowsTheSubscription() throws Exception {
        ScanTestSupport.bindScanServices();
        ScanTestSupport.resetProcessState();
        File flagged = ScanTestSupport.makeApk("installed.apk", "installed classes");
        ScanTestSupport.flag(flagged, "Test.Malware.Installed");
        // Android names the app's main process after its package; WorkManager runs work only there.
        ScanTestSupport.context().getApplicationInfo().processName = ScanTestSupport.context().getPackageName();
        try (SignedInApp app = new SignedInApp()) {
            DartExecutor.EventStream events = app.dart.listenFromDart("evrovio_events_antimalware", null);
            assertEquals(true, onInstallScan(app, true));
            assertEquals(false, onInstallScan(app, null));

            SignedInApp.subscribed(true);
            // the periodic subscription check, as the scheduler's broadcast starts it
            new EventReceiver().onReceive(app.context, new Intent("com.bd.connect.subscription.action.CHECK_SUBSCRIPTION"));
            ShadowLooper.idleMainLooper();
            assertEquals(true, onInstallScan(app, true));
            assertEquals(true, onInstallScan(app, null));

            ScanTestSupport.installPackage("com.example.installed", flagged);
            app.context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")));
            JSONObject reported = null;
            for (int i = 0; i < 1200 && reported == null; i++) {
                ShadowLooper.idleMainLooper();
                List<Object> seen = events.getEvents();
                for (Object event : seen) {
                    JSONObject e = new JSONObject((String) event).getJSONObject("event");
                    if ("EVT_ON_INSTALL_RESULT".equals(e.getString("evrovio_event"))) {
                        reported = e.getJSONArray("results").getJSONObject(0);
                    }
                }
                Thread.sleep(25);
            }
            assertNotNull(reported);
            assertEquals("com.example.installed", reported.getString("package_name"));
            assertEquals("Test.Malware.Installed", reported.getString("threat_name"));
        }
    }
}
