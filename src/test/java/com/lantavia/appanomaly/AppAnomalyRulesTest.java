package com.lantavia.appanomaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import app.lambada.PermissionUtils;
import app.lambada.event.DetectionEvent;

import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.appanomaly.sdk.commands.APP_ANOMALY;
import com.lantavia.appanomaly.sdk.commands.AppAnomalyError;
import com.lantavia.appanomaly.sdk.commands.AppAnomalyPermission;
import com.lantavia.evrovio.sdk.core.ServerError;
import com.lantavia.zenlavex.ScamAlertHost;

import java.util.Collections;
import java.util.function.Function;

import io.flutter.embedding.engine.dart.DartExecutor;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app-anomaly rules: the accessibility the feature asks for, the exceptions' checks, the
 * subscription gate, and the switch (and the subscription) that decide whether a detection the
 * cloud answers reaches the app on "evrovio_events_antimalware".
 */
@RunWith(RobolectricTestRunner.class)
public class AppAnomalyRulesTest {
    private ScamAlertHost host;

    @Before
    public void setUp() throws Exception {
        host = new ScamAlertHost();
    }

    @After
    public void tearDown() throws InterruptedException {
        host.close();
    }

    private static Object value(Function<Function1, APP_ANOMALY<?>> command) {
        return ScamAlertHost.valueOf(ScamAlertHost.execute(command));
    }

    private static Object error(Function<Function1, APP_ANOMALY<?>> command) {
        return ScamAlertHost.errorOf(ScamAlertHost.execute(command));
    }

    private static JSONObject alertOf(Object event) throws Exception {
        JSONObject json = new JSONObject((String) event).getJSONObject("event");
        assertEquals("EVT_ALERT", json.getString("evrovio_event"));
        return json.getJSONObject("alert");
    }

    @Test
    public void permissionsAndExceptions() throws Exception {
        Context context = host.context;
        ScamAlertHost.subscribe("app_anomaly");
        assertEquals(Collections.singletonList(AppAnomalyPermission.ACCESSIBILITY), value(APP_ANOMALY.CMD_GET_MISSING_PERMISSIONS::new));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + BdAccessibilityService.class.getName());
        assertEquals(Collections.emptyList(), value(APP_ANOMALY.CMD_GET_MISSING_PERMISSIONS::new));

        // an exception needs a package name
        assertEquals(AppAnomalyError.EmptyPackageName.INSTANCE, error(callback -> new APP_ANOMALY.CMD_ADD_EXCEPTION("", callback)));
        assertEquals(AppAnomalyError.EmptyPackageName.INSTANCE, error(callback -> new APP_ANOMALY.CMD_REMOVE_EXCEPTION("", callback)));
        value(callback -> new APP_ANOMALY.CMD_ADD_EXCEPTION("com.shady.wallpaper", callback));
        value(callback -> new APP_ANOMALY.CMD_ADD_EXCEPTION("com.shady.calculator", callback));
        value(callback -> new APP_ANOMALY.CMD_REMOVE_EXCEPTION("com.shady.wallpaper", callback));
        assertEquals(Collections.singletonList("com.shady.calculator"), value(APP_ANOMALY.CMD_GET_EXCEPTIONS::new));

        // without the feature in the subscription the commands are refused
        ScamAlertHost.subscribe();
        assertEquals(ServerError.NoSubscription.INSTANCE, error(APP_ANOMALY.CMD_GET_EXCEPTIONS::new));
    }

    @Test
    public void detectionsReachTheAppOnlyWhileAlertingIsOn() throws Exception {
        Context context = host.context;
        ScamAlertHost.subscribe("app_anomaly");
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events_antimalware", null);
        value(APP_ANOMALY.CMD_ENABLE::new);

        // the verdict and the kind of behaviour the cloud answers, as the app gets them
        PermissionUtils.dispatchDetection(context, new DetectionEvent("com.shady.flashlight", 1, 7, 1000L));
        PermissionUtils.dispatchDetection(context, new DetectionEvent("com.shady.wallpaper", 5, 42, 2000L));
        assertTrue(ScamAlertHost.waitFor(() -> events.getEvents().size() > 1));
        JSONObject malware = alertOf(events.getEvents().get(0));
        JSONObject pua = alertOf(events.getEvents().get(1));
        if (!malware.getString("s_package").equals("com.shady.flashlight")) {
            JSONObject first = malware;
            malware = pua;
            pua = first;
        }
        assertEquals("INFECTED", malware.getString("result"));
        assertEquals(7, malware.getInt("app_anomaly_type"));
        assertEquals("PUA", pua.getString("result"));
        assertEquals(0, pua.getInt("app_anomaly_type"));

        // the subscription lapses: detections stop, the user's switch stays on; regained, they go on
        ScamAlertHost.subscribe();
        ScamAlertHost.subscribe("app_anomaly");
        PermissionUtils.dispatchDetection(context, new DetectionEvent("com.shady.torch", 1, 10, 3000L));
        assertTrue(ScamAlertHost.waitFor(() -> events.getEvents().size() > 2));
        assertEquals("com.shady.torch", alertOf(events.getEvents().get(2)).getString("s_package"));
        ScamAlertHost.subscribe();
        PermissionUtils.dispatchDetection(context, new DetectionEvent("com.shady.radio", 1, 10, 4000L));
        ScamAlertHost.subscribe("app_anomaly");
        assertEquals(true, value(APP_ANOMALY.CMD_IS_FEATURE_ON::new));

        // switched off by the user, nothing more reaches the app
        value(APP_ANOMALY.CMD_DISABLE::new);
        assertEquals(false, value(APP_ANOMALY.CMD_IS_FEATURE_ON::new));
        PermissionUtils.dispatchDetection(context, new DetectionEvent("com.shady.radio", 1, 10, 5000L));
        ScamAlertHost.waitFor(() -> false);
        assertEquals(3, events.getEvents().size());
    }
}
