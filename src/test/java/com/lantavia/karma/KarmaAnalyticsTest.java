package com.lantavia.karma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.test.core.app.ApplicationProvider;
import app.auth.login.KarmaAnalytics;
import app.evrovio.EncryptedPreferences;
import app.evrovio.plugin.KarmaMethodHandler;
import app.offline.events.SettingsStore;
import com.bd.android.shared.scheduler.BDTaskScheduler;
import com.bd.android.shared.velroro.BdCloudComm;
import com.lantavia.karma.cache.Event;
import com.lantavia.karma.cache.EventsDB;
import com.lantavia.karma.keepalive.ProductKeepAliveEvent;
import com.lantavia.karma.keepalive.ProductKeepAliveHandler;
import com.lantavia.evrovio.moshi.adapter.MoshiGsonObjectAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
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
        Moshi moshi = new Moshi.Builder().add(new MoshiGsonObjectAdapter()).add(new KotlinJsonAdapterFactory()).build();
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

    /** The device has a validated internet connection, which the sync job waits for. */
    private static void online() {
        ConnectivityManager connectivity = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Calls a method whose work runs on Karma's IO threads, and waits for that work to end. */
    private DartExecutor.Reply callAndWait(String method, Object args) throws InterruptedException {
        Semaphore done = new Semaphore(0);
        UtilsKt.setDoneNotifier(() -> {
            done.release();
            return Unit.INSTANCE;
        });
        try {
            DartExecutor.Reply reply = call(method, args);
            assertTrue(method, done.tryAcquire(5, TimeUnit.SECONDS));
            return reply;
        } finally {
            UtilsKt.setDoneNotifier(null);
        }
    }

    private void initKarma() {
        initKarma(15);
    }

    private void initKarma(int syncIntervalMinutes) {
        initKarma(syncIntervalMinutes, false);
    }

    private void initKarma(int syncIntervalMinutes, boolean productKeepAlive) {
        Map<String, Object> config = new HashMap<>();
        config.put("sensorName", "security_android");
        config.put("displayName", "Security");
        config.put("syncIntervalMinutes", syncIntervalMinutes);
        config.put("kURL", CloudStandIn.ORIGIN + "/karma/input");
        config.put("productKeepAlive", productKeepAlive);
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

    /** The events kept in Karma's database, once there are as many as expected. */
    private static List<Event> stored(int expected) throws InterruptedException {
        List<Event> events = EventsDB.getInstance().eventsDao().getEventsList(Long.MAX_VALUE);
        for (int i = 0; i < 100 && events.size() != expected; i++) {
            Thread.sleep(50);
            events = EventsDB.getInstance().eventsDao().getEventsList(Long.MAX_VALUE);
        }
        return events;
    }

    private List<CloudStandIn.Call> uploads(int atLeast) throws InterruptedException {
        for (int i = 0; i < 100 && cloud.calls("karma/input", "addJsonEvent").size() < atLeast; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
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
        callAndWait("trackEvent", event("m_feature_used", extra));
        callAndWait("trackEvent", event("m_screen_view", null));
        assertEquals(2, stored(2).size());
        assertEquals(0, cloud.calls("karma/input", "addJsonEvent").size());
        assertEquals(true, callAndWait("flushKarma", null).getValue());

        List<CloudStandIn.Call> uploads = uploads(1);
        assertEquals(1, uploads.size());
        JSONObject params = uploads.get(0).params;
        List<String> sent = names(params.getJSONArray("data"));
        assertTrue(sent.toString(), sent.contains("m_feature_used") && sent.contains("m_screen_view"));
        assertEquals("security_android", params.getJSONObject("common_fields").getString("sensor_name"));
        assertEquals(0, stored(0).size());
    }

    @Test
    public void storedEventsAreKeptWhenTheUploadFails() throws Exception {
        initKarma();
        callAndWait("trackEvent", event("m_feature_used", null));
        assertEquals(1, stored(1).size());

        // the cloud cannot be reached: nothing is delivered, so the event stays for the next upload
        CloudStandIn.stopRunning();
        assertEquals(true, callAndWait("flushKarma", null).getValue());
        assertEquals(1, stored(1).size());
    }

    @Test
    public void anEventTrackedNowIsSentAtOnce() throws Exception {
        initKarma();
        callAndWait("trackEventNow", event("m_account_authenticated", null));

        List<CloudStandIn.Call> uploads = uploads(1);
        assertEquals(1, uploads.size());
        assertEquals(Collections.singletonList("m_account_authenticated"), names(uploads.get(0).params.getJSONArray("data")));
        assertEquals(0, stored(0).size());
    }

    @Test
    public void aSettingChangeIsKeptOncePerValueAndCircuitBreakerReportsAreTracked() throws Exception {
        initKarma();
        Map<String, Object> change = new HashMap<>();
        change.put("feature", "web_protection");
        change.put("settingName", "enabled");
        change.put("settingNewValue", "on");
        callAndWait("trackSettingsChanged", change);
        assertEquals(1, stored(1).size());
        callAndWait("trackSettingsChanged", change);
        change.put("settingNewValue", "off");
        callAndWait("trackSettingsChanged", change);
        List<Event> events = stored(1);
        assertEquals(1, events.size());
        assertTrue(events.get(0).getExtra(), events.get(0).getExtra().contains("\"setting_new_value\":\"off\""));

        Map<String, Object> breaker = new HashMap<>();
        breaker.put("throttling", true);
        breaker.put("service", "connect/login");
        Map<String, Object> args = new HashMap<>();
        args.put("event", breaker);
        assertEquals(true, callAndWait("onCircuitBreakerEvent", args).getValue());
        events = stored(2);
        assertEquals("m_cloud_guardian_report", events.get(1).getName());
        assertTrue(events.get(1).getExtra(), events.get(1).getExtra().contains("\"service\":\"connect/login\""));

        assertEquals(true, call("disposeKarma", null).getValue());
        assertEquals(0, stored(0).size());
    }

    @Test
    public void theProductKeepAliveIsScheduledDailyAndSentWithItsAppId() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        initKarma(15, true);
        assertTrue(ProductKeepAliveHandler.INSTANCE.isStarted());
        String tag = ProductKeepAliveHandler.ACTION_DAILY_KEEP_ALIVE + BDTaskScheduler.PERIODIC_SUFIX;
        JSONObject task = new JSONObject(BDTaskScheduler.getInstance(context).optStringData(tag));
        assertEquals(ProductKeepAliveHandler.ACTION_DAILY_KEEP_ALIVE, task.getString("action"));

        // the daily alarm while no account is logged in: nothing is sent
        context.sendBroadcast(new Intent(ProductKeepAliveHandler.ACTION_DAILY_KEEP_ALIVE).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        assertEquals(0, cloud.calls("karma/input", "addJsonEvent").size());

        // what the handler posts for each subscribed app: sent at once, under that app's id
        Map<String, String> keepAlive = new HashMap<>();
        keepAlive.put(ProductKeepAliveHandler.FIELD_APP_ID, "com.example.partner.vpn");
        keepAlive.put("is_root", "false");
        EventBus.getDefault().post(new ProductKeepAliveEvent(keepAlive));
        List<CloudStandIn.Call> uploads = uploads(1);
        JSONObject params = uploads.get(0).params;
        assertEquals(Collections.singletonList("bd_product_keep_alive"), names(params.getJSONArray("data")));
        assertEquals("com.example.partner.vpn", params.getJSONObject("common_fields").getString("app_id"));

        call("disposeKarma", null);
        assertFalse(ProductKeepAliveHandler.INSTANCE.isStarted());
        assertNull(BDTaskScheduler.getInstance(context).optStringData(tag));
    }

    @Test
    public void initKarmaWithoutASensorNameIsRefused() {
        Map<String, Object> config = new HashMap<>();
        config.put("displayName", "Security");
        Map<String, Object> args = new HashMap<>();
        args.put("karmaConfig", config);
        DartExecutor.Reply reply = call("initKarma", args);
        assertEquals("Karma Invalid KarmaConfig", reply.getErrorMessage());
    }

    @Test
    public void theSyncWorkerUploadsStoredEventsWhenItsDelayIsOver() throws Exception {
        online();
        initKarma(0);
        call("trackEvent", event("m_feature_used", null));

        List<CloudStandIn.Call> uploads = uploads(1);
        assertEquals(1, uploads.size());
        assertEquals(Collections.singletonList("m_feature_used"), names(uploads.get(0).params.getJSONArray("data")));
        assertEquals(0, stored(0).size());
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
