package com.lantavia.evrovio.antitheft;

import static com.lantavia.antitheft.sdk.AntiTheftHost.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantavia.antitheft.sdk.AntiTheftHost;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The anti-theft methods on the "evrovio" channel. The cloud stand-in sells no subscription, so
 * every command of the feature is refused (the licence check stays in force); the feature
 * settings Dart hands over are taken without one.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftChannelTest {
    private AntiTheftHost host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
    }

    @Test
    public void withoutASubscriptionTheCommandsAreRefused() throws Exception {
        host = AntiTheftHost.signedIn();
        for (String method : new String[] {"isLockEnabledForAntiTheft", "saveLocateStateForAntiTheft",
                "startAlertSoundForAntiTheft", "getSnapPhotoStatusForAntiTheft", "getDeviceAdminStateForAntiTheft"}) {
            DartExecutor.Reply reply = host.call(method, args("enabled", true));
            assertTrue(method, reply.isError());
            assertEquals(method, "noSubscription", reply.getErrorCode());
        }

        assertEquals(true, host.call("setupAntiTheftFeatureSettingsForAntiTheft",
                args("settings", Collections.singletonMap("alertAlarmOverlaySettings", null))).getValue());
        assertTrue(host.call("noSuchMethodForAntiTheft", null).isNotImplemented());
    }
}
