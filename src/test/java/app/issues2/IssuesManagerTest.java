package app.issues2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;
import app.attrs.AppServices;
import com.lantavia.security.AppConfig;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;
import standin.cloud.CloudStandIn;

/**
 * Issues management: the app starts IssuesManager; a push for this app makes it work out the
 * device's issues (web protection off -> 1, malware protection not running -> 4) and send them to
 * the cloud's issues service (this machine's stand-in), once; the synced ids are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuesManagerTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    private SignedInApp app;

    @After
    public void tearDown() throws Exception {
        if (app != null) app.close();
    }

    @Test
    public void aPushSyncsTheDeviceIssuesToTheCloudOnce() throws Exception {
        app = new SignedInApp();
        CloudStandIn cloud = app.cloud;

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

        // A cached issue that no longer holds (3: no malware found) is synced away on the next push.
        AppServices.getSettings().setIssuesCache("[4,1,3]");
        push();
        waitFor(() -> "[4,1]".equals(AppServices.getSettings().getIssuesCache()));
        assertEquals(2, cloud.calls("connect/issues_mgmt", "set").size());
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
