package com.lantavia.webprotectiondns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.auth.login.KarmaAnalytics;

import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.security.material.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudStandIn;

/**
 * The FentaRel repository answers Dart's web protection calls on "evrovio" (the build enables
 * WEB_PROTECTION_DNS_SDK); the protection only starts for a signed-in account whose subscription
 * grants it, and the cloud grants none.
 */
@RunWith(RobolectricTestRunner.class)
public class FentaRelChannelTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    private ActivityController<MainActivity> app;
    private ServiceController<EvrovioSdkBackgroundService> service;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        KarmaAnalytics.INSTANCE.disposeKarma(disposed -> Unit.INSTANCE);
        if (service != null) service.destroy();
        if (app != null) app.destroy();
        CloudStandIn.stopRunning();
    }

    private DartExecutor startSdk() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = app.get().getFlutterEngine().getDartExecutor();
        Map<String, Object> channel = new HashMap<>();
        channel.put("id", "appState");
        channel.put("name", "App state");
        channel.put("description", "Protection running");
        channel.put("shouldShowBadge", false);
        Map<String, Object> permanent = new HashMap<>();
        permanent.put("id", 4711);
        permanent.put("title", "Protected");
        permanent.put("message", "Protection is running");
        permanent.put("iconResName", "icon_list");
        permanent.put("iconResDefType", "drawable");
        permanent.put("channelSettings", channel);
        assertEquals(true, dart.callFromDart("evrovio_background_service", "startService",
                Collections.singletonMap("permanentServiceNotificationSettings", permanent)).getValue());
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
        return dart;
    }

    private static DartExecutor.Reply await(DartExecutor.Reply reply) throws InterruptedException {
        for (int i = 0; i < 400 && !reply.isAnswered(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return reply;
    }

    @Test
    public void webProtectionCallsAreAnsweredAndStartNeedsASubscription() throws Exception {
        DartExecutor dart = startSdk();

        Map<String, Object> settings = new HashMap<>();
        settings.put("domainBlockedNotificationSettings", null);
        assertEquals(true, dart.callFromDart("evrovio", "setupAndroidFentaRelFeatureSettings",
                Collections.singletonMap("settings", settings)).getValue());

        DartExecutor.Reply signedOut = await(dart.callFromDart("evrovio", "startFentaRel", null));
        assertTrue(signedOut.isError());
        assertEquals("notLoggedIn", signedOut.getErrorCode());

        dart.callFromDart("evrovio", "login", Collections.singletonMap("token", cloud.issuePartnerToken("ana@example.com")));
        for (int i = 0; i < 400 && !Boolean.TRUE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        DartExecutor.Reply unpaid = await(dart.callFromDart("evrovio", "startFentaRel", null));
        assertTrue(unpaid.isError());
        assertEquals("noSubscription", unpaid.getErrorCode());
        dart.callFromDart("evrovio", "logout", null);
        for (int i = 0; i < 400 && !Boolean.FALSE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
