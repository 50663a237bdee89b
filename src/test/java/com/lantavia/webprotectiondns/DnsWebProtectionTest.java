package com.lantavia.webprotectiondns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import androidx.test.core.app.ApplicationProvider;

import app.events2.EventDispatcher;

import com.bd.android.shared.velroro.BdCloudComm;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.Events;
import com.lantavia.evrovio.sdk.core.FeaturesManager;
import com.lantavia.evrovio.sdk.core.ModulesManager;
import com.lantavia.webprotectiondns.sdk.commands.FentaRelModule;
import com.lantavia.webprotectiondns.sdk.commands.WEB_PROTECTION;
import com.lantavia.webprotectiondns.sdk.commands.WhitelistedDomain;
import com.lantavia.webprotectiondns.sdk.internal.service.LocalVPNService;

import intra.Intra;
import intra.Tunnel;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import standin.cloud.CloudStandIn;

/**
 * Web protection through the local DNS VPN: the start command brings the VPN service and its
 * tunnel up, DNS queries sent into the tunnel are resolved by the cloud's DNS-over-HTTPS resolver,
 * and a blocked domain is answered with the unspecified address and raised as EVT_DOMAIN_BLOCKED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DnsWebProtectionTest.SystemTun.class)
public class DnsWebProtectionTest {

    /** Plays the system granting the VPN its tun interface (and knowing the excluded apps). */
    @Implements(VpnService.Builder.class)
    public static class SystemTun {
        @RealObject
        private VpnService.Builder real;

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) {
            return real;
        }

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return real;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return real;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return real;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            File tun = File.createTempFile("tun", null);
            tun.deleteOnExit();
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    private CloudStandIn cloud;
    private final BlockingQueue<Events> events = new LinkedBlockingQueue<>();

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.markDangerous("malware.test", "malware");
        cloud.addHost("malware.test", "192.0.2.66");
        cloud.addHost("clean.test", "192.0.2.10");
    }

    @After
    public void stopCloud() throws Exception {
        CloudStandIn.stopRunning();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<EvroVioResponse> execute(java.util.function.Function<kotlin.jvm.functions.Function1, WEB_PROTECTION> command) {
        List<EvroVioResponse> answers = new ArrayList<>();
        command.apply(response -> {
            answers.add((EvroVioResponse) response);
            return Unit.INSTANCE;
        }).execute();
        return answers;
    }

    private static <T> T await(java.util.function.Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static Message query(Tunnel tunnel, String name) throws Exception {
        Message question = Message.newQuery(Record.newRecord(Name.fromString(name), Type.A, DClass.IN));
        return new Message(tunnel.query(question.toWire()));
    }

    private static InetAddress address(Message answer) {
        return ((ARecord) answer.getSection(Section.ANSWER).get(0)).getAddress();
    }

    @Test
    public void dnsQueriesThroughTheTunnelAreFiltered() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        // what the SDK's initialize does (EvroVioCloudExtension), then the module the provider gives
        EvroVioProvider.INSTANCE.setData(context, "com.lantavia", "com.chilisecurity.security", "sender", "nimbus");
        BdCloudComm.initialize(context, "nimbus");
        EventDispatcher.INSTANCE.setListener(event -> {
            events.add(event);
            return Unit.INSTANCE;
        });
        Notification notification = new Notification.Builder(context, "web_protection").build();
        new FentaRelModule("whitelist-id", notification, 9999).init();
        // the account's subscription grants web protection (only a test sets it: the cloud refuses)
        FeaturesManager.INSTANCE.setCachedFeatures(Set.of("security"));
        ModulesManager.INSTANCE.sendOnFeaturesUpdated(Set.of("security"));

        // without the user's VPN consent the start is refused
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        List<EvroVioResponse> refused = execute(WEB_PROTECTION.CMD_START_PROTECTION::new);
        ShadowLooper.idleMainLooper();
        assertNotNull(await(() -> refused.isEmpty() ? null : refused.get(0)));
        assertTrue(((EvroVioResponse.Error) refused.get(0)).getError().getMessage().contains("NoVpnPermission"));

        ShadowVpnService.setPrepareResult(null);
        List<EvroVioResponse> started = execute(WEB_PROTECTION.CMD_START_PROTECTION::new);
        ShadowLooper.idleMainLooper();
        Intent vpn = repository.SignedInApp.startedService(context, LocalVPNService.class);
        assertEquals(LocalVPNService.class.getName(), vpn.getComponent().getClassName());
        Robolectric.buildService(LocalVPNService.class, vpn).create().startCommand(0, 1);

        Tunnel tunnel = await(() -> Intra.connectedTunnels().isEmpty() ? null : Intra.connectedTunnels().get(0));
        assertNotNull("tunnel not connected", tunnel);
        assertNotNull(await(() -> started.isEmpty() ? null : started.get(0)));
        assertTrue(started.get(0) instanceof EvroVioResponse.Success);

        Message clean = query(tunnel, "clean.test.");
        assertEquals(Rcode.NOERROR, clean.getRcode());
        assertEquals(InetAddress.getByName("192.0.2.10"), address(clean));

        Message blocked = query(tunnel, "malware.test.");
        assertEquals(InetAddress.getByName("0.0.0.0"), address(blocked));
        WEB_PROTECTION.EVT_DOMAIN_BLOCKED event = await(() -> {
            for (Events e : events) {
                if (e instanceof WEB_PROTECTION.EVT_DOMAIN_BLOCKED) {
                    return (WEB_PROTECTION.EVT_DOMAIN_BLOCKED) e;
                }
            }
            return null;
        });
        assertNotNull("no EVT_DOMAIN_BLOCKED", event);
        assertEquals("malware.test", event.getDomain());
        assertEquals(List.of("malware"), event.getThreats());

        // an empty domain on the allow-list allows nothing
        List<EvroVioResponse> added = execute(callback ->
                new WEB_PROTECTION.CMD_ADD_WHITELIST_DOMAINS(Set.of(new WhitelistedDomain("", 3600)), callback));
        assertTrue(await(() -> added.isEmpty() ? null : added.get(0)) instanceof EvroVioResponse.Success);
        Thread.sleep(500);
        assertEquals(InetAddress.getByName("0.0.0.0"), address(query(tunnel, "malware.test.")));

        // an allow-listed page's domain resolves again
        execute(callback -> new WEB_PROTECTION.CMD_ADD_WHITELIST_DOMAINS(
                Set.of(new WhitelistedDomain("https://www.malware.test/login", 3600)), callback));
        assertNotNull("still blocked", await(() -> {
            try {
                Message answer = query(tunnel, "malware.test.");
                return address(answer).equals(InetAddress.getByName("192.0.2.66")) ? answer : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void anAllowListKeptByAnEarlierVersionIsListedWithItsExpiry() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        EvroVioProvider.INSTANCE.setData(context, "com.lantavia", "com.chilisecurity.security", "sender", "nimbus");
        BdCloudComm.initialize(context, "nimbus");
        // an earlier version kept the allow-list in preferences, each entry with its expiry time
        long expiry = System.currentTimeMillis() + 3600_000;
        context.getSharedPreferences("lantavia.ids.sdk.prefs", Context.MODE_PRIVATE).edit()
                .putString("whitelist.domains", "[{\"domain\":\"www.clean.test\",\"timeout\":" + expiry + "}]")
                .commit();
        Notification notification = new Notification.Builder(context, "web_protection").build();
        new FentaRelModule("whitelist-id", notification, 9999).init();
        FeaturesManager.INSTANCE.setCachedFeatures(Set.of("security"));
        ModulesManager.INSTANCE.sendOnFeaturesUpdated(Set.of("security"));

        List<EvroVioResponse> listed = execute(WEB_PROTECTION.CMD_GET_WHITELIST_DOMAINS::new);
        EvroVioResponse answer = await(() -> listed.isEmpty() ? null : listed.get(0));
        assertTrue(answer instanceof EvroVioResponse.Success);
        Set<?> domains = (Set<?>) ((EvroVioResponse.Success) answer).getResponse();
        assertTrue(domains.toString(), domains.contains(new WhitelistedDomain("clean.test", expiry)));
    }
}
