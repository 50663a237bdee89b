package com.lantavia.zenlavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Telephony;

import androidx.test.core.app.ApplicationProvider;

import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.evrovio.sdk.core.Commands;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.EvroVioResponseError;
import com.lantavia.evrovio.sdk.core.FeaturesManager;
import com.lantavia.evrovio.sdk.core.ModulesManager;
import com.lantavia.security.material.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import io.flutter.embedding.engine.dart.DartExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudStandIn;

/**
 * The program as the scam-alert and chat-protection tests start it: MainActivity up, the
 * background service started from "evrovio_background_service", the SDK initialised on "evrovio"
 * (which configures the scam-alert SDK and starts its observer) and the owner signed in at the
 * cloud stand-in.
 */
public final class ScamAlertHost {
    public final Application context = ApplicationProvider.getApplicationContext();
    public final CloudStandIn cloud;
    public final ActivityController<MainActivity> app;
    public final DartExecutor dart;
    private final ServiceController<EvrovioSdkBackgroundService> service;

    public ScamAlertHost() throws Exception {
        cloud = CloudStandIn.start();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = app.get().getFlutterEngine().getDartExecutor();
        Map<String, Object> channel = args("id", "appState");
        channel.put("name", "App state");
        channel.put("description", "Protection running");
        channel.put("shouldShowBadge", false);
        assertEquals(true, dart.callFromDart("evrovio_background_service", "startService",
                args("permanentServiceNotificationSettings", notificationSettings(4711, "Protected", channel))).getValue());
        Intent start = repository.SignedInApp.startedService(context, EvrovioSdkBackgroundService.class);
        service = Robolectric.buildService(EvrovioSdkBackgroundService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        Map<String, Object> init = args("partnerId", "com.lantavia");
        init.put("appId", "security");
        init.put("firebaseId", "1043");
        init.put("clientId", "client-7");
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", init).getValue());
        assertEquals(true, call("login", args("token", cloud.issuePartnerToken("owner@example.com"))).getValue());
    }

    public static Map<String, Object> notificationSettings(int id, String title, Map<String, Object> channel) {
        Map<String, Object> settings = args("id", id);
        settings.put("title", title);
        settings.put("message", "");
        settings.put("iconResName", "icon_list");
        settings.put("iconResDefType", "drawable");
        settings.put("channelSettings", channel);
        return settings;
    }

    /**
     * What the SDK hears when the subscription check finds these features among the account's (the
     * cloud stand-in sells none, so a test that needs a feature active says so itself).
     */
    public static void subscribe(String... features) {
        Set<String> set = new java.util.HashSet<>(java.util.Arrays.asList(features));
        FeaturesManager.INSTANCE.setCachedFeatures(set);
        ModulesManager.INSTANCE.sendOnFeaturesUpdated(set);
    }

    /**
     * Runs a feature command as the SDK does once its sign-in check let it through: the command
     * checks the subscribed features itself (subscribe), then its handler answers.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static EvroVioResponse<?, ?> execute(Function<Function1, ? extends Commands> command) {
        AtomicReference<EvroVioResponse<?, ?>> answer = new AtomicReference<>();
        command.apply(response -> {
            answer.set((EvroVioResponse<?, ?>) response);
            return Unit.INSTANCE;
        }).execute();
        assertTrue("answered", answer.get() != null);
        return answer.get();
    }

    /** The feature's or the server's error a command answered with. */
    public static Object errorOf(EvroVioResponse<?, ?> response) {
        assertTrue(String.valueOf(response), response instanceof EvroVioResponse.Error);
        Object error = ((EvroVioResponse.Error<?>) response).getError();
        if (error instanceof EvroVioResponseError.Feature) {
            return ((EvroVioResponseError.Feature<?>) error).getError();
        }
        return error instanceof EvroVioResponseError.Server ? ((EvroVioResponseError.Server) error).getError() : error;
    }

    /** The value a command answered with. */
    public static Object valueOf(EvroVioResponse<?, ?> response) {
        assertTrue(String.valueOf(response), response instanceof EvroVioResponse.Success);
        return ((EvroVioResponse.Success<?>) response).getResponse();
    }

    public void close() throws InterruptedException {
        FeaturesManager.INSTANCE.setCachedFeatures(Collections.emptySet());
        call("logout", null);
        service.destroy();
        app.destroy();
    }

    public static Map<String, Object> args(String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        return args;
    }

    public DartExecutor.Reply call(String method, Map<String, Object> arguments) throws InterruptedException {
        DartExecutor.Reply reply = dart.callFromDart("evrovio", method, arguments);
        waitFor(reply::isAnswered);
        assertTrue(method + " answered", reply.isAnswered());
        return reply;
    }

    /** Runs the main looper until the condition holds (background work answers through it), 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    /** The SMS_RECEIVED broadcast the radio sends for a text message (one GSM SMS-DELIVER PDU). */
    public static Intent smsReceived(String sender, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {deliverPdu(sender, text)});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = sender.replace("+", "");
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write((Character.digit(padded.charAt(i + 1), 16) << 4) | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit default alphabet
        byte[] time = {0x52, 0x21, 0x51, 0x21, 0x03, 0x00, 0x00}; // 2025-12-15 12:30:00
        pdu.write(time, 0, time.length);
        pdu.write(text.length());
        // septets packed into octets
        int buffer = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xff);
                buffer >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer & 0xff);
        }
        return pdu.toByteArray();
    }
}
