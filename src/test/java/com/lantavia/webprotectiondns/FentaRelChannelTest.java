package com.lantavia.webprotectiondns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.SignedInApp;

/**
 * The FentaRel repository answers Dart's web protection calls on "evrovio" (the build enables
 * WEB_PROTECTION_DNS_SDK); the protection only starts for a signed-in account whose subscription
 * grants it, and the cloud grants none.
 */
@RunWith(RobolectricTestRunner.class)
public class FentaRelChannelTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    @Test
    public void webProtectionCallsAreAnsweredAndStartNeedsASubscription() throws Exception {
        DartExecutor dart = app.dart;

        Map<String, Object> settings = new HashMap<>();
        settings.put("domainBlockedNotificationSettings", null);
        assertEquals(true, dart.callFromDart("evrovio", "setupAndroidFentaRelFeatureSettings",
                Collections.singletonMap("settings", settings)).getValue());

        DartExecutor.Reply unpaid = SignedInApp.answered(dart.callFromDart("evrovio", "startFentaRel", null));
        assertTrue(unpaid.isError());
        assertEquals("noSubscription", unpaid.getErrorCode());

        dart.callFromDart("evrovio", "logout", null);
        SignedInApp.waitFor(() -> Boolean.FALSE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()));
        DartExecutor.Reply signedOut = SignedInApp.answered(dart.callFromDart("evrovio", "startFentaRel", null));
        assertTrue(signedOut.isError());
        assertEquals("notLoggedIn", signedOut.getErrorCode());
    }
}
