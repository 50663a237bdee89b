package com.lantavia.karma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import app.auth.login.KarmaAnalytics;
import app.evrovio.EncryptedPreferences;
import app.evrovio.plugin.KarmaMethodHandler;
import app.offline.events.SettingsStore;
import com.bd.android.shared.velroro.BdCloudComm;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.cloud.CloudStandIn;

/** Karma analytics as Dart calls it: events are kept in the cache and uploaded to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class KarmaAnalyticsTest {
    private CloudStandIn cloud;
    private KarmaMethodHandler handler;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        Context context = ApplicationProvider.getApplicationContext();
        // what "initializeAndroid" sets up before Dart's "initKarma"
        BdCloudComm.initialize(context, "nimbus-client");
        Moshi moshi = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();
        handler = new KarmaMethodHandler(KarmaAnalytics.INSTANCE, context, moshi,
                new SettingsStore(new EncryptedPreferences(context)));
    }

    @After
    public void tearDown() throws Exception {
        call("disposeKarma", null);
        CloudStandIn.stopRunning();
    }

    private DartExecutor.Reply call(String method, Object args) {
        DartExecutor.Reply reply = new DartExecutor.Reply();
        handler.handleMethodCall(new MethodCall(method, args), reply, true);
        return reply;
    }

    private void initKarma() {
        Map<String, Object> config = new HashMap<>();
        config.put("sensorName", "security_android");
        config.put("displayName", "Security");
        config.put("syncIntervalMinutes", 15);
        config.put("kURL", CloudStandIn.ORIGIN + "/karma/input");
        config.put("productKeepAlive", false);
        Map<String, Object> args = new HashMap<>();
        args.put("karmaConfig", config);
        assertEquals(true, call("initKarma", args).getValue());
    }

    private static Map<String, Object> event(String name, Map<String, String> extra) {
        Map<String, Object> args = new HashMap<>();
        args.put("eventName", name);
        args.put("extra", extra);
        return args;
    }

    private List<CloudStandIn.Call> uploads(int atLeast) throws InterruptedException {
        for (int i = 0; i < 100 && cloud.calls("karma/input", "addJsonEvent").size() < atLeast; i++) {
            Thread.sleep(50);
        }
        return cloud.calls("karma/input", "addJsonEvent");
    }

    private static List<String> names(JSONArray data) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            names.add(data.getJSONObject(i).getString("event_name"));
        }
        return names;
    }

    @Test
    public void trackedEventsAreUploadedOnFlush() throws Exception {
        initKarma();
        Map<String, String> extra = new HashMap<>();
        extra.put("feature", "scan");
        call("trackEvent", event("m_feature_used", extra));
        call("trackEvent", event("m_screen_view", null));
        Thread.sleep(300);
        assertEquals(true, call("flushKarma", null).getValue());

        List<CloudStandIn.Call> uploads = uploads(1);
        assertEquals(1, uploads.size());
        JSONObject params = uploads.get(0).params;
        List<String> sent = names(params.getJSONArray("data"));
        assertTrue(sent.toString(), sent.contains("m_feature_used") && sent.contains("m_screen_view"));
        assertEquals("security_android", params.getJSONObject("common_fields").getString("sensor_name"));
    }

    @Test
    public void nothingIsSentWhileCollectionIsDisabled() throws Exception {
        initKarma();
        Map<String, Object> state = new HashMap<>();
        state.put("state", false);
        assertEquals(true, call("setKarmaAnalyticsCollectionEnabled", state).getValue());
        assertEquals(false, call("isKarmaReportsEnabled", null).getValue());

        call("trackEvent", event("m_feature_used", null));
        call("trackEventNow", event("m_feature_used", null));
        call("flushKarma", null);
        Thread.sleep(500);
        assertEquals(0, cloud.calls("karma/input", "addJsonEvent").size());
    }
}
