package app.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bd.android.shared.crash.ICrashReporter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** LAN discoverability: the device advertises its service and answers a peer with what it runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NsdDiscoveryTest.SystemNsd.class)
public class NsdDiscoveryTest {

    /** Plays the system's NSD daemon: it accepts every registration, answering later on the main thread. */
    @Implements(NsdManager.class)
    public static class SystemNsd {
        static final List<NsdServiceInfo> registered = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void registerService(NsdServiceInfo info, int protocol, NsdManager.RegistrationListener listener) {
            registered.add(info);
            new Handler(Looper.getMainLooper()).post(() -> listener.onServiceRegistered(info));
        }
    }

    private final List<Throwable> reported = new ArrayList<>();
    private final ICrashReporter reporter = new ICrashReporter() {
        @Override public void report(Throwable throwable) { reported.add(throwable); }
        @Override public void log(String msg) { }
        @Override public void logcat(int priority, String tag, String msg) { }
    };

    @Test
    public void peerFindsTheDeviceAndItsProducts() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();

        DiscoveryUtilsKtKt.startDiscovery(context, List.of("com.chilisecurity.security"), "phone", reporter);

        ShadowLooper.idleMainLooper();

        assertEquals(1, SystemNsd.registered.size());
        NsdServiceInfo service = SystemNsd.registered.get(0);
        assertEquals("_lantavia-app._tcp", service.getServiceType());
        try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), service.getPort())) {
            peer.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject(in.readLine());
            assertEquals("phone", answer.getString("device_type"));
            assertEquals("com.chilisecurity.security",
                    answer.getJSONArray("products").getJSONObject(0).getString("app_id"));
        }
        assertTrue(reported.isEmpty());
    }
}
