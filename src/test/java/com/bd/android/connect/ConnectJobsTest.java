package com.bd.android.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import app.connect.WifiConnectionMonitor;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.bd.android.connect.push.PushService;
import com.google.firebase.messaging.RemoteMessage;
import com.lantavia.evrovio.sdk.cloudcomm.PushApi;
import com.lantavia.antitheft.sdk.AntitheftManager;
import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.security.material.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;
import standin.cloud.CloudStandIn;

/**
 * The account, push and subscription jobs as Dart and the platform drive them: the app starts the
 * plugin's service, Dart initializes the SDK on "evrovio" and signs in with a token the cloud
 * issued; the cloud is this machine's stand-in, which answers every subscription check unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {
    private static final String APP_ID = "com.lantavia.security";
    private static final Map<String, Object> INIT = args("partnerId", "com.lantavia", "appId", "security",
            "firebaseId", "1043", "clientId", "client-7");
    private final Application context = ApplicationProvider.getApplicationContext();
    private ActivityController<MainActivity> app;
    private ServiceController<EvrovioSdkBackgroundService> service;
    private CloudStandIn cloud;
    private DartExecutor dart;

    @Before
    public void startAndInitialize() throws Exception {
        // each test is a new process: an anti-theft manager an earlier test class built on its own
        // application (with receivers registered there) is gone, as a process start finds none
        ReflectionHelpers.setStaticField(AntitheftManager.class, "instance", null);
        cloud = CloudStandIn.start();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = app.get().getFlutterEngine().getDartExecutor();
        assertEquals(true, dart.callFromDart("evrovio_background_service", "startService", new HashMap<>()).getValue());
        Intent start = repository.SignedInApp.startedService(context, EvrovioSdkBackgroundService.class);
        service = Robolectric.buildService(EvrovioSdkBackgroundService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", INIT).getValue());
    }

    @After
    public void tearDown() throws Exception {
        // the SDK's state lives for the process: leave it logged out, as the next test expects
        if (Boolean.TRUE.equals(call("isLoggedIn", null).getValue())) {
            call("logout", null);
        }
        if (service != null) service.destroy();
        if (app != null) app.destroy();
        CloudStandIn.stopRunning();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private DartExecutor.Reply call(String method, Map<String, Object> args) throws InterruptedException {
        DartExecutor.Reply reply = dart.callFromDart("evrovio", method, args);
        waitFor(reply::isAnswered);
        return reply;
    }

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private void logIn(String email) throws InterruptedException {
        assertEquals(true, call("login", args("token", cloud.issuePartnerToken(email))).getValue());
    }

    /** The connect source the cloud saw last: this device's credentials. */
    private JSONObject lastConnectSource() {
        List<CloudStandIn.Call> calls = cloud.calls("connect/user_info", "getInfo");
        return calls.get(calls.size() - 1).params.optJSONObject("connect_source");
    }

    private boolean isScheduled(String tag) {
        try {
            for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosByTag(tag).get()) {
                if (!work.getState().isFinished()) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A connect push for this app, as FCM hands it to the app's messaging service. */
    private void push(String event, JSONObject params) throws Exception {
        JSONObject source = lastConnectSource();
        JSONObject appFields = new JSONObject()
                .put("event", event)
                .put("event_params", params)
                .put("connect_target", new JSONObject().put("app_id", APP_ID).put("device_id", source.getString("device_id")))
                .put("connect_source", new JSONObject().put("app_id", "com.lantavia.central").put("device_id", "web"));
        String content = new JSONObject().put("app_fields", appFields).toString();
        PushService pushService = Robolectric.buildService(PushService.class).create().get();
        pushService.onMessageReceived(new RemoteMessage.Builder("1043@fcm").addData("content", content).build());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginAcceptsATokenTheCloudIssuedAndRefusesAnother() throws Exception {
        logIn("ana@example.com");
        assertEquals(true, call("isLoggedIn", null).getValue());
        JSONObject source = lastConnectSource();
        assertEquals(source.getString("user_token"), call("getUserToken", null).getValue());
        assertEquals(source.getString("device_id"), call("getDeviceId", null).getValue());

        assertEquals(true, call("logout", null).getValue());
        assertEquals(false, call("isLoggedIn", null).getValue());
        assertEquals(1, cloud.calls("connect/login", "logout").size());

        DartExecutor.Reply refused = call("login", args("token", "pt-not-issued-by-the-cloud"));
        assertEquals("wrongCredentials", refused.getErrorCode());
        assertEquals(false, call("isLoggedIn", null).getValue());
    }

    @Test
    public void autoLoginAndPartnerLoginTakeOnlyWhatTheCloudIssued() throws Exception {
        // autoLogin: a bootstrap token that binds this app to the account
        assertEquals(true, call("autoLogin", args("token", cloud.issueBootstrapToken("bo@example.com", APP_ID))).getValue());
        assertEquals(true, call("isLoggedIn", null).getValue());
        assertEquals(true, call("logout", null).getValue());
        assertEquals("wrongCredentials", call("autoLogin", args("token", "bt-not-issued")).getErrorCode());

        // partnerLogin: the partner's sign-in code, exchanged at the sign-in endpoint
        assertEquals(200, call("partnerLogin", args("code", cloud.issueAuthCode("cy@example.com"), "providerId", "partner-idp")).getValue());
        assertEquals(true, call("isLoggedIn", null).getValue());
        assertEquals("cy@example.com", new JSONObject((String) call("getAccountInfo", null).getValue()).getString("email"));
        assertEquals(true, call("logout", null).getValue());
        assertEquals("-1", call("partnerLogin", args("code", "code-not-issued", "providerId", "partner-idp")).getErrorCode());
        assertEquals(false, call("isLoggedIn", null).getValue());

        // the sign-in endpoint gives no 200 (the cloud is down): the sign-in fails, it does not wait on
        String code = cloud.issueAuthCode("cy@example.com");
        CloudStandIn.stopRunning();
        assertEquals("-1", call("partnerLogin", args("code", code, "providerId", "partner-idp")).getErrorCode());
        assertEquals(false, call("isLoggedIn", null).getValue());
    }

    @Test
    public void aDeviceRemovedPushLogsThisDeviceOut() throws Exception {
        logIn("ana@example.com");
        String device = lastConnectSource().getString("device_id");

        push("device_removed", new JSONObject().put("device_id", "another-device"));
        assertEquals(true, call("isLoggedIn", null).getValue());

        push("device_removed", new JSONObject().put("device_id", device));
        assertEquals(false, call("isLoggedIn", null).getValue());
    }

    @Test
    public void subscriptionIsCheckedAndAnsweredUnpaid() throws Exception {
        logIn("ana@example.com");

        DartExecutor.Reply check = call("checkSubscription", args("appId", "security"));
        assertEquals("noSubscription", check.getErrorCode());
        assertEquals(APP_ID, cloud.calls("connect/subscription", "check").get(0).params
                .getJSONObject("connect_source").getString("app_id"));
        assertEquals("noSubscription", call("getSubscription", args("appId", "security")).getErrorCode());
        assertEquals("[]", String.valueOf(call("getSubscriptionFeatures", null).getValue()));
        JSONObject account = new JSONObject((String) call("getAccountInfo", null).getValue());
        assertEquals("ana@example.com", account.getString("email"));

        // the cloud's subscription_changed push and the periodic check each ask the cloud again
        DartExecutor.EventStream events = dart.listenFromDart("evrovio_events", null);
        int checks = cloud.calls("connect/subscription", "check").size();
        push("subscription_changed", new JSONObject());
        waitFor(() -> cloud.calls("connect/subscription", "check").size() > checks);
        // Dart hears of the change: still no subscription
        waitFor(() -> !events.getEvents().isEmpty());
        JSONObject changed = new JSONObject(String.valueOf(events.getEvents().get(0))).getJSONObject("event");
        assertEquals("EVT_SUBSCRIPTION_CHANGED", changed.getString("evrovio_event"));
        assertEquals("noSubscription", changed.getString("error_code"));
        context.sendBroadcast(new Intent("com.bd.connect.subscription.action.CHECK_SUBSCRIPTION").setPackage(context.getPackageName()));
        waitFor(() -> cloud.calls("connect/subscription", "check").size() > checks + 1);
        assertEquals("noSubscription", call("checkSubscription", args("appId", "security")).getErrorCode());
    }

    @Test
    public void pushRegistrationAndPushesHandedOverByDart() throws Exception {
        logIn("ana@example.com");
        Map<String, Object> everywhere = args("appId", "all", "deviceId", "all");
        Map<String, Object> config = args("pushDestinations", Collections.singletonList(everywhere),
                "pushPayloadNotificationTypes", new ArrayList<>(),
                "pushPayloadNotificationSubTypes", new ArrayList<>(),
                "pushPayloadEventTypes", new ArrayList<>());

        assertEquals(true, call("registerForPushNotifications", args("pushNotificationsConfig", config)).getValue());
        waitFor(() -> !cloud.calls("connect/push", "register").isEmpty());
        // the partner's management events, for this app's sender, to every device
        JSONObject registration = cloud.calls("connect/push", "register").get(0).params;
        assertEquals("1043", registration.getString("project_number"));
        assertEquals("all", registration.getJSONObject("connect_destination").getString("device_id"));
        assertEquals("com.lantavia.connect_mgmt", registration.getJSONObject("connect_source").getString("app_id"));

        // a push Dart received and hands over: the account was deleted, so this device logs out
        Map<String, Object> appFields = args("event", "account_deleted",
                "event_params", args("removal_reason", "deleted by the owner"),
                "connect_target", args("app_id", APP_ID, "device_id", lastConnectSource().getString("device_id")),
                "connect_source", args("app_id", "com.lantavia.central", "device_id", "web"));
        assertEquals(true, call("handlePush", args("payload", args("app_fields", appFields))).getValue());
        ShadowLooper.idleMainLooper();
        assertEquals(false, call("isLoggedIn", null).getValue());
    }

    @Test
    public void aTokenRefreshKeepsThePartnersPushWebhook() throws Exception {
        logIn("ana@example.com");
        // the SDK's push setup for a partner with a webhook (as its partner login runs it)
        PushApi.INSTANCE.setupPush("https://partner.example/push", response -> kotlin.Unit.INSTANCE);
        waitFor(() -> !cloud.calls("connect/push", "register").isEmpty());
        assertEquals("https://partner.example/push", cloud.calls("connect/push", "register").get(0).params.getString("dispatch_meta"));

        // FCM hands the app a new token; logout then unregisters the push where it was registered
        Robolectric.buildService(PushService.class).create().get().onNewToken("fcm-token-2");
        assertEquals(true, call("logout", null).getValue());
        List<CloudStandIn.Call> unregistered = cloud.calls("connect/push", "unregister");
        assertEquals("webhook", unregistered.get(unregistered.size() - 1).params.getString("platform"));
    }

    @Test
    public void loginUnregistersThePartnersManagementDevice() throws Exception {
        logIn("ana@example.com");
        waitFor(() -> !cloud.calls("connect/push", "unregister").isEmpty());
        JSONObject destination = cloud.calls("connect/push", "unregister").get(0).params.getJSONObject("connect_destination");
        assertEquals("mgmt", destination.getString("device_id"));
        assertEquals("com.lantavia.connect_mgmt", destination.getString("app_id"));
    }

    @Test
    public void cloudRequestAnswersWithTheCloudsReply() throws Exception {
        logIn("ana@example.com");

        DartExecutor.Reply reply = call("cloudRequest", args("host", CloudStandIn.ORIGIN,
                "service", "connect/user_info", "method", "getInfo", "params", new HashMap<>()));
        assertEquals("ana@example.com", new JSONObject((String) reply.getValue()).getJSONObject("result").getString("email"));

        DartExecutor.Reply unknown = call("cloudRequest", args("host", CloudStandIn.ORIGIN,
                "service", "connect/user_info", "method", "noSuchMethod", "params", new HashMap<>()));
        assertTrue(((String) unknown.getValue()).contains("-32601"));
    }

    @Test
    public void dailyPingAndDeviceMergeRetryGoToTheCloud() throws Exception {
        logIn("ana@example.com");
        // the next app start initialises the SDK again while logged in: the session goes on
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", INIT).getValue());
        assertEquals(true, call("isLoggedIn", null).getValue());
        // login schedules the daily ping; its alarm is a broadcast to the app
        waitFor(() -> isScheduled("com.lantavia.connect.daily.ping.periodic"));
        context.sendBroadcast(new Intent("com.lantavia.connect.daily.ping").setPackage(context.getPackageName()));
        waitFor(() -> !cloud.calls("connect/ping", "ping").isEmpty());
        JSONObject ping = cloud.calls("connect/ping", "ping").get(0).params;
        assertEquals("android", ping.getString("os"));
        assertEquals(lastConnectSource().getString("user_token"), ping.getJSONObject("connect_source").getString("user_token"));

        // the device-merge retry re-reads the merge settings from the cloud
        context.sendBroadcast(new Intent("com.lantavia.connect.duplication.request.retry")
                .setPackage(context.getPackageName())
                .putExtra("payload", new JSONObject().put("app_id", APP_ID).toString()));
        // the merger waits for Wi-Fi; the device joins a Wi-Fi network
        ConnectivityManager connectivity = ReflectionHelpers.getField(WifiConnectionMonitor.Companion.getOrCreate(context), "connectivityManager");
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        waitFor(() -> !cloud.calls("connect/default_app_settings", "getDefaults").isEmpty());
        // the cloud's settings arm the periodic check; no merge without a subscription bundle
        waitFor(() -> isScheduled("com.lantavia.connect.duplication.request.retry.periodic"));
        assertTrue(cloud.calls("devicemerge", "").isEmpty());
    }
}
