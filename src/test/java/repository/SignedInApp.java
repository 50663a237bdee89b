package repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import app.auth.login.KarmaAnalytics;
import app.events2.EventDispatcher;
import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.evrovio.sdk.core.Commands;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.Events;
import com.lantavia.security.material.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONObject;
import com.bd.android.connect.subscriptions.SubscriptionManager;
import standin.cloud.CloudStandIn;

/**
 * The program as Dart brings it up for the tests: MainActivity, the background service
 * started on "evrovio_background_service", the SDK initialised on "evrovio" (which starts the
 * feature modules) and an account signed in with a partner token the cloud stand-in issued.
 */
public final class SignedInApp implements AutoCloseable {
    public static final String ACCOUNT = "ana@example.com";

    public final Application context = ApplicationProvider.getApplicationContext();
    public final CloudStandIn cloud;
    public final DartExecutor dart;
    public final ActivityController<MainActivity> app;
    private final ServiceController<EvrovioSdkBackgroundService> service;

    public SignedInApp() throws Exception {
        this(ACCOUNT);
    }

    /** The same, signed in to the given account. */
    public SignedInApp(String account) throws Exception {
        cloud = CloudStandIn.start();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = app.get().getFlutterEngine().getDartExecutor();
        Map<String, Object> start = new HashMap<>();
        start.put("permanentServiceNotificationSettings", notification(4711, "Protected", "appState"));
        assertEquals(true, dart.callFromDart("evrovio_background_service", "startService", start).getValue());
        Intent startIntent = startedService(context, EvrovioSdkBackgroundService.class);
        service = Robolectric.buildService(EvrovioSdkBackgroundService.class, startIntent).create();
        service.withIntent(startIntent).startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        Map<String, Object> init = new HashMap<>();
        init.put("partnerId", "com.lantavia");
        init.put("appId", "security");
        init.put("firebaseId", "1043");
        init.put("clientId", "client-7");
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", init).getValue());
        dart.callFromDart("evrovio", "login", Collections.singletonMap("token", cloud.issuePartnerToken(account)));
        waitFor(() -> Boolean.TRUE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()));
    }

    public MainActivity activity() {
        return app.get();
    }

    /** Also hands the SDK's events to the queue; the SDK's own listener (the data flow to Dart) keeps them. */
    @SuppressWarnings("unchecked")
    public static void observeEvents(BlockingQueue<Events> seen) throws ReflectiveOperationException {
        Field field = EventDispatcher.class.getDeclaredField("listener");
        field.setAccessible(true);
        Function1<Events, Unit> sdk = (Function1<Events, Unit>) field.get(EventDispatcher.INSTANCE);
        EventDispatcher.INSTANCE.setListener(event -> {
            seen.add(event);
            return sdk == null ? Unit.INSTANCE : sdk.invoke(event);
        });
    }

    /**
     * Gives the account the Security subscription ("com.lantavia.bms", the app's own, valid for a
     * day) as the subscription check stores it after a check that found it, or takes it away (the
     * cloud stand-in sells none: only a test sets one).
     */
    public static void subscribed(boolean valid) throws Exception {
        subscribed(valid, new JSONObject());
    }

    /** The same, with the given fields of the subscription (type, life_cycle, expiry...) in place of these. */
    public static void subscribed(boolean valid, JSONObject fields) throws Exception {
        Object store = ReflectionHelpers.getField(SubscriptionManager.getInstance(), "subsStore");
        long now = System.currentTimeMillis() / 1000;
        JSONObject subscription = new JSONObject()
                .put("app_id", "com.lantavia.bms")
                .put("bundle_id", "bundle-bms")
                .put("end_date", now + 86400)
                .put("expiry", now + 86400)
                .put("server_time", now)
                .put("status", 0);
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            subscription.put(key, fields.get(key));
        }
        Method setJson = store.getClass().getDeclaredMethod("setSubscriptionJson", String.class, String.class);
        setJson.setAccessible(true);
        setJson.invoke(store, "com.lantavia.bms", subscription.toString());
        Method setIds = store.getClass().getDeclaredMethod("setAppIds", java.util.Set.class);
        setIds.setAccessible(true);
        setIds.invoke(store, valid ? Collections.singleton("com.lantavia.bms") : Collections.emptySet());
        if (valid) {
            ReflectionHelpers.callInstanceMethod(store, "setStatus",
                    ReflectionHelpers.ClassParameter.from(String.class, "com.lantavia.bms"),
                    ReflectionHelpers.ClassParameter.from(int.class, 2000));
            ReflectionHelpers.callInstanceMethod(store, "updateLastCheckTime",
                    ReflectionHelpers.ClassParameter.from(String.class, "com.lantavia.bms"));
        }
    }

    /**
     * Gives the account the security suite's subscription ("com.lantavia.security", valid for a day) with
     * these features, as the subscription check stores it, beside the products it already holds.
     */
    public static void subscribedToSuite(String... features) throws Exception {
        Object store = ReflectionHelpers.getField(SubscriptionManager.getInstance(), "subsStore");
        JSONObject subscription = new JSONObject().put("app_id", "com.lantavia.security").put("bundle_id", "bundle-security")
                .put("end_date", System.currentTimeMillis() / 1000 + 86400).put("status", 0)
                .put("app_params", new JSONObject().put("features", new org.json.JSONArray(features)));
        Method setJson = store.getClass().getDeclaredMethod("setSubscriptionJson", String.class, String.class);
        setJson.setAccessible(true);
        setJson.invoke(store, "com.lantavia.security", subscription.toString());
        java.util.Set<String> ids = new java.util.HashSet<>(ReflectionHelpers.<java.util.Set<String>>callInstanceMethod(store, "getAppIds"));
        ids.add("com.lantavia.security");
        Method setIds = store.getClass().getDeclaredMethod("setAppIds", java.util.Set.class);
        setIds.setAccessible(true);
        setIds.invoke(store, ids);
    }

    /** Notification settings as Dart sends them. */
    public static Map<String, Object> notification(int id, String title, String channelId) {
        Map<String, Object> channel = new HashMap<>();
        channel.put("id", channelId);
        channel.put("name", title);
        channel.put("description", title);
        channel.put("shouldShowBadge", false);
        Map<String, Object> settings = new HashMap<>();
        settings.put("id", id);
        settings.put("title", title);
        settings.put("message", title);
        settings.put("iconResName", "icon_list");
        settings.put("iconResDefType", "drawable");
        settings.put("channelSettings", channel);
        return settings;
    }

    /**
     * The next start of the service, skipping the other services started or bound before it (the
     * dashboard binds the scan service as MainActivity starts); null when there is none.
     */
    public static Intent startedService(android.content.Context context, Class<?> service) {
        for (Intent next; (next = shadowOf((Application) context.getApplicationContext()).getNextStartedService()) != null; ) {
            if (service.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for the reply Dart gets to a call, answered now or from a background thread. */
    public static DartExecutor.Reply answered(DartExecutor.Reply reply) throws InterruptedException {
        waitFor(reply::isAnswered);
        return reply;
    }

    /**
     * Runs an SDK command as the SDK does once its sign-in and subscription checks pass (the
     * subscription is the test's to grant: the cloud stand-in answers unpaid); returns its answer.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <C extends Commands> EvroVioResponse run(Function<Function1, C> command) throws InterruptedException {
        BlockingQueue<EvroVioResponse> answers = new LinkedBlockingQueue<>();
        Commands cmd = command.apply(response -> {
            answers.add((EvroVioResponse) response);
            return Unit.INSTANCE;
        });
        cmd.execute();
        EvroVioResponse answer = null;
        for (int i = 0; i < 800 && answer == null; i++) {
            answer = answers.poll(25, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper();
        }
        if (answer == null) {
            throw new AssertionError("no answer to " + cmd.getCommandName());
        }
        return answer;
    }

    @Override
    public void close() throws Exception {
        dart.callFromDart("evrovio", "logout", null);
        waitFor(() -> Boolean.FALSE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()));
        KarmaAnalytics.INSTANCE.disposeKarma(disposed -> Unit.INSTANCE);
        service.destroy();
        app.destroy();
        CloudStandIn.stopRunning();
    }
}
