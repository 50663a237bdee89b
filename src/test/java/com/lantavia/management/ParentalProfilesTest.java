package com.lantavia.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import app.dispatch2.DispatchSettings;
import app.sdk.CloudSdk;
import circuitbreaker.CircuitBreaker2;
import circuitbreaker.CircuitBreakerConfig;
import cloudguardian.ServiceAliveResponse;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.EvroVioResponseError;
import com.lantavia.management.sdk.commands.MANAGEMENT;
import com.lantavia.management.sdk.commands.ManagementError;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.TimeoutKt;
import kotlin.jvm.functions.Function1;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;
import standin.cloud.CloudStandIn;
import velroro.CloudJsonObject;
import velroro.CloudResponse;
import velroro.CloudService;
import velroro.SharedCloudComm;

/**
 * Parental profiles (management SDK): the module the SDK init starts, its MANAGEMENT commands sent
 * through the SDK's command entry, against the cloud stand-in's family profiles of the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalProfilesTest {
    private static final long BIRTHDAY = 1_420_070_400_000L;
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** Sends the command as the SDK's users do (CloudSdk's sign-in checks, then the module) and waits for its answer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static EvroVioResponse send(Function<Function1, MANAGEMENT<?>> command) throws InterruptedException {
        BlockingQueue<EvroVioResponse> answers = new LinkedBlockingQueue<>();
        CloudSdk.INSTANCE.sendCommand(command.apply(response -> {
            answers.add((EvroVioResponse) response);
            return Unit.INSTANCE;
        }));
        for (int i = 0; i < 800; i++) {
            EvroVioResponse answer = answers.poll(25, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no answer");
    }

    /** The cloud's JSON-RPC result the command answered with. */
    private static JSONObject result(EvroVioResponse<?, ?> response) throws Exception {
        assertTrue(String.valueOf(response), response instanceof EvroVioResponse.Success);
        JSONObject body = new JSONObject(((EvroVioResponse.Success<?>) response).getResponse().toString());
        assertFalse(body.toString(), body.has("error"));
        return body.getJSONObject("result");
    }

    private static Object featureError(EvroVioResponse<?, ?> response) {
        return ((EvroVioResponseError.Feature<?>) ((EvroVioResponse.Error<?>) response).getError()).getError();
    }

    @SuppressWarnings("unchecked")
    private static JSONArray profiles() throws Exception {
        return result(send(cb -> new MANAGEMENT.CMD_GET_PROFILES(cb))).getJSONArray("profiles");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aChildProfileIsCreatedWithItsPictureUpdatedAndDeleted() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        String id = result(send(cb -> new MANAGEMENT.CMD_CREATE_PROFILE("Mia", null, BIRTHDAY, picture, cb)))
                .getString("profile_id");
        assertEquals(1, app.cloud.calls("katastif/manager", "add").size());

        JSONArray listed = profiles();
        assertEquals(2, listed.length());
        assertTrue(listed.getJSONObject(0).getBoolean("is_owner"));
        JSONObject child = listed.getJSONObject(1);
        assertEquals(id, child.getString("profile_id"));
        assertEquals("Mia", child.getString("first_name"));
        assertEquals(BIRTHDAY, child.getLong("birthday"));
        assertEquals("child", child.getString("type"));
        assertTrue(child.getString("profile_pic_id").startsWith("pic-"));

        result(send(cb -> new MANAGEMENT.CMD_UPDATE_PROFILE(id, "Mia", "Lind", null, null, cb)));
        JSONObject updated = result(send(cb -> new MANAGEMENT.CMD_GET_PROFILE(id, cb)));
        assertEquals("Lind", updated.getString("last_name"));
        assertEquals(BIRTHDAY, updated.getLong("birthday"));

        JSONObject pin = result(send(cb -> new MANAGEMENT.CMD_GET_PIN(cb)));
        assertEquals(app.cloud.parentalPin(SignedInApp.ACCOUNT), pin.getString("setting_value"));

        result(send(cb -> new MANAGEMENT.CMD_DELETE_PROFILE(id, cb)));
        assertEquals(1, profiles().length());
    }

    /** The profile reads and changes sent to the cloud (the sign-in lists the profiles on its own). */
    private int profileCalls() {
        return app.cloud.calls("connect/user_info", "profiles_get").size()
                + app.cloud.calls("connect/user_info", "profiles_set").size()
                + app.cloud.calls("connect/user_info", "profiles_rm").size();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestsTheCloudCannotTakeAreRefusedBeforeSending() throws Exception {
        int sent = profileCalls();
        // an update that changes nothing
        assertEquals(ManagementError.InvalidParameters.INSTANCE,
                featureError(send(cb -> new MANAGEMENT.CMD_UPDATE_PROFILE("p-1", null, null, null, null, cb))));
        // no profile named
        assertEquals(ManagementError.ProfileNotFound.INSTANCE,
                featureError(send(cb -> new MANAGEMENT.CMD_GET_PROFILE("", cb))));
        assertEquals(ManagementError.ProfileNotFound.INSTANCE,
                featureError(send(cb -> new MANAGEMENT.CMD_DELETE_PROFILE("", cb))));
        assertEquals(sent, profileCalls());
    }

    /** A plain local cloud server: answers "{}" after delayMs and notes each path asked for. */
    private static HttpServer server(List<String> paths, long delayMs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void aCloudRequestEndsAtItsTimeout() throws Exception {
        HttpServer slow = server(new CopyOnWriteArrayList<>(), 3000);
        try {
            CloudService service = new CloudService();
            service.setTimeout(1);
            String address = "http://127.0.0.1:" + slow.getAddress().getPort();
            CloudResponse response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, done) -> service.ask(1, address, null, "{}", "application/json", done));
            assertEquals(-113, response.getHttpStatus());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void aCancelledCloudRequestCountsNoServiceError() throws Exception {
        HttpServer slow = server(new CopyOnWriteArrayList<>(), 3000);
        try {
            CloudService service = new CloudService();
            String address = "http://127.0.0.1:" + slow.getAddress().getPort();
            CircuitBreaker2 breaker = CircuitBreaker2.Companion.requireInstance();
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> breaker.addConfigFor(
                    "connect/slow", "get", new CircuitBreakerConfig.Builder(1, 5, 30, true).build(), done));
            CloudResponse late = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) ->
                    TimeoutKt.<CloudResponse>withTimeoutOrNull(200, (inner, asked) -> service.ask(
                            1, address, "connect/slow", "{\"method\":\"get\"}", "application/json", asked), done));
            ServiceAliveResponse alive = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, done) -> breaker.isServiceAlive("connect/slow", "get", done));
            assertTrue(alive.isAlive());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void aServiceIsAskedAgainOnceItsHalfOpenProbeSucceeds() throws Exception {
        HttpServer up = server(new CopyOnWriteArrayList<>(), 0);
        try {
            CloudService service = new CloudService();
            String address = "http://127.0.0.1:" + up.getAddress().getPort();
            CircuitBreaker2 breaker = CircuitBreaker2.Companion.requireInstance();
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> breaker.addConfigFor(
                    "connect/probe", "get", new CircuitBreakerConfig.Builder(1, 1, 0, true).build(), done));
            // one failure opens the circuit, which turns half-open at the next call
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> breaker.addErrorEvent(
                    "connect/probe", "get", 0L, "Bad Gateway", null, 502, done));
            for (int id = 1; id <= 2; id++) {
                int query = id;
                CloudResponse response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) ->
                        service.ask(query, address, "connect/probe", "{\"method\":\"get\"}", "application/json", done));
                assertEquals(200, response.getHttpStatus());
            }
        } finally {
            up.stop(0);
        }
    }

    @Test
    public void aSelectedServerIsKeptByTheNextCloudComm() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        HttpServer selected = server(paths, 0);
        try {
            new SharedCloudComm().selectServer("http://127.0.0.1:" + selected.getAddress().getPort());
            DispatchSettings.INSTANCE.setLastRefreshTime(0L);
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> new SharedCloudComm()
                    .request("connect/user_info", "profiles_list", new CloudJsonObject(), null, done));
            assertEquals(List.of("/connect/user_info"), paths);
        } finally {
            selected.stop(0);
            // the shared client's later requests go to the stand-in again
            new SharedCloudComm().selectServer(CloudStandIn.ORIGIN + "/");
        }
    }
}
