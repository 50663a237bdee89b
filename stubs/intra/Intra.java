// Stand-in for intra.Intra, the entry of the tunnel library the VPN hands its packets to (a native
// library that is not served). connect() gives a Tunnel that answers the DNS queries sent to its
// fake DNS addresses by asking the app's DNS-over-HTTPS transport (an HTTP POST of the query,
// RFC 8484) and enforcing the resolver's verdict: an answer for a blocked domain carries a TXT
// record in its additional section, named like the question, whose strings are
// "decision:<hex>", "reason:<hex>", "status:<hex>" and the categories mask "0x<hex>". Unless the
// app's allow-list holds the domain, the library tells the app (DoHEventsHandler.onBlockDomain)
// and answers the query with the unspecified address. Packets other than DNS are not carried.
// No packets flow without a device: connectedTunnels() and Tunnel.query() are how a caller plays
// the apps that send DNS queries into the tunnel.
package intra;

import bd.CacheManager;
import bd.DoHEventsHandler;
import bd.TunnelUrlManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Intra {
    private static final List<Tunnel> tunnels = new CopyOnWriteArrayList<>();
    private static volatile int logLevel;
    private static volatile int consoleLevel;

    private Intra() {
    }

    public static DefaultDNS newDefaultDoHDNS(String url, String ips, String appInfo, CacheManager cache,
                                              DoHEventsHandler events, TunnelUrlManager urls) throws Exception {
        if (url == null || url.isEmpty()) {
            throw new Exception("no DNS-over-HTTPS url");
        }
        return new DefaultDNS(url, ips, appInfo, cache, events, urls);
    }

    public static Tunnel connect(long fd, long mtu, String fakeDns, DefaultDNS dns, Bridge bridge) throws Exception {
        if (dns == null || bridge == null) {
            throw new Exception("no DNS transport or bridge");
        }
        Tunnel tunnel = new Tunnel(fd, mtu, fakeDns, dns, bridge);
        tunnels.add(tunnel);
        bridge.onDNSAdded("System");
        return tunnel;
    }

    public static void addDoHTransport(Tunnel tunnel, String id, String url, String ips) throws Exception {
        if (tunnel == null || !tunnel.isConnected()) {
            throw new Exception("tunnel not connected");
        }
        tunnel.addTransport(id, url);
    }

    public static void setSystemDNS(Tunnel tunnel, String url) throws Exception {
        if (tunnel == null || !tunnel.isConnected()) {
            throw new Exception("tunnel not connected");
        }
        tunnel.setDefaultUrl(url);
    }

    public static void logLevel(int level, int console) {
        logLevel = level;
        consoleLevel = console;
    }

    static int getLogLevel() {
        return logLevel;
    }

    static void disconnected(Tunnel tunnel) {
        tunnels.remove(tunnel);
    }

    /** The tunnels that are connected, newest last. */
    public static List<Tunnel> connectedTunnels() {
        return new ArrayList<>(tunnels);
    }
}
