package app.issues2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;
import app.attrs.AppServices;
import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.security.AppConfig;
import com.lantavia.security.material.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import standin.cloud.CloudStandIn;

/**
 * Issues management: the app starts IssuesManager; a push for this app makes it work out the
 * device's issues (web protection off -> 1, malware protection not running -> 4) and send them to
 * the cloud's issues service (this machine's stand-in), once; the synced ids are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuesManagerTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    private ActivityController<MainActivity> app;
    private ServiceController<EvrovioSdkBackgroundService> service;
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        if (app != null) app.destroy();
        if (cloud != null) CloudStandIn.stopRunning();
    }

    @Test
    public void aPushSyncsTheDeviceIssuesToTheCloudOnce() throws Exception {
        cloud = CloudStandIn.start();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = app.get().getFlutterEngine().getDartExecutor();
        dart.callFromDart("evrovio_background_service", "startService", new HashMap<>());
        Intent start = shadowOf(context).getNextStartedService();
        service = Robolectric.buildService(EvrovioSdkBackgroundService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Map<String, Object> init = new HashMap<>();
        init.put("partnerId", "com.lantavia");
        init.put("appId", "security");
        init.put("firebaseId", "1043");
        init.put("clientId", "client-7");
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", init).getValue());
        Map<String, Object> login = new HashMap<>();
        login.put("token", cloud.issuePartnerToken("ana@example.com"));
        DartExecutor.Reply loggedIn = dart.callFromDart("evrovio", "login", login);
        waitFor(loggedIn::isAnswered);
        assertEquals(true, loggedIn.getValue());

        push();
        waitFor(() -> AppServices.getSettings().getIssuesCache() != null);

        List<CloudStandIn.Call> sets = cloud.calls("connect/issues_mgmt", "set");
        assertEquals(1, sets.size());
        JSONArray sent = sets.get(0).params.getJSONArray("issues");
        assertEquals(2, sent.length());
        JSONObject scanIssue = sent.getJSONObject(0);
        assertEquals(4, scanIssue.getInt("issue_id"));
        assertEquals(1, scanIssue.getInt("fixable"));
        assertEquals(1, sent.getJSONObject(1).getInt("issue_id"));
        String deviceId = sets.get(0).params.getJSONObject("connect_source").getString("device_id");
        assertEquals(Arrays.asList(1, 4), cloud.openIssues("ana@example.com", deviceId));
        assertEquals("[4,1]", AppServices.getSettings().getIssuesCache());

        // Nothing changed: the next push sends nothing.
        push();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, cloud.calls("connect/issues_mgmt", "set").size());
    }

    private void push() {
        Intent push = new Intent("com.lantavia.fcm.intent.RECEIVE", Uri.parse("bdpush://" + AppConfig.connectAppId));
        LocalBroadcastManager.getInstance(context).sendBroadcast(push);
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
