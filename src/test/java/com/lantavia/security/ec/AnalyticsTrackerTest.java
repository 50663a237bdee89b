package com.lantavia.security.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.attrs.AppServices;
import app.auth.login.KarmaAnalytics;
import app.evrovio.EncryptedPreferences;
import app.evrovio.plugin.KarmaMethodHandler;
import app.offline.events.SettingsStore;

import com.bd.android.shared.velroro.BdCloudComm;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudStandIn;

/** The screens' analytics reach Karma's upload once Dart has initialised Karma. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    private CloudStandIn cloud;
    private KarmaMethodHandler handler;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        Context context = ApplicationProvider.getApplicationContext();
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

    @Test
    public void featureEventsAndSettingChangesAreUploaded() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("sensorName", "security_android");
        config.put("displayName", "Security");
        config.put("syncIntervalMinutes", 15);
        config.put("kURL", CloudStandIn.ORIGIN + "/karma/input");
        config.put("productKeepAlive", false);
        Map<String, Object> args = new HashMap<>();
        args.put("karmaConfig", config);
        assertEquals(true, call("initKarma", args).getValue());

        AnalyticsTracker tracker = AppServices.getAnalyticsTracker();
        tracker.trackEvent("web_protection", "activate_web_protection", "cta_completed");
        tracker.trackSetting("anti_theft", "anti_theft_snap_photo", "ON", "OFF");
        Thread.sleep(300);
        assertEquals(true, call("flushKarma", null).getValue());

        List<CloudStandIn.Call> uploads = cloud.calls("karma/input", "addJsonEvent");
        for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
            Thread.sleep(50);
            uploads = cloud.calls("karma/input", "addJsonEvent");
        }
        JSONArray data = uploads.get(0).params.getJSONArray("data");
        List<String> names = new ArrayList<>();
        JSONObject feature = null;
        for (int i = 0; i < data.length(); i++) {
            JSONObject event = data.getJSONObject(i);
            names.add(event.getString("event_name"));
            if ("m_feature_used".equals(event.getString("event_name"))) feature = event;
        }
        assertTrue(names.toString(), names.contains("m_feature_used") && names.contains("m_setting_changed"));
        assertTrue(feature.toString(), feature.toString().contains("activate_web_protection"));
    }
}
