// Stand-in for intra.Bridge of the tunnel library (native, not served): the app's callbacks from
// the tunnel's network stack.
package intra;

import backend.DNSOpts;
import backend.DNSSummary;
import bd.TCPSocketConnMoment;
import bd.TCPSocketSummary;
import bd.UDPSocketConnMoment;
import bd.UDPSocketSummary;
import rnet.ServerSummary;
import rnet.Tab;

public interface Bridge {
    Mark flow(int protocol, long uid, boolean dup, String src, String dest, String realIps,
              String domains, String possibleDomains, String blocklists);

    void onResponse(DNSSummary summary);

    void bind4(String who, String addrPort, long fid);

    void bind6(String who, String addrPort, long fid);

    void protect(String who, long fd);

    Tab route(String src, String dst, String realDsts, String domains, String blocklists);

    void onProxiesStopped();

    void onComplete(ServerSummary summary);

    void onSocketClosed(SocketSummary summary);

    void log(int level, String msg);

    void onProxyAdded(String id);

    void onProxyRemoved(String id);

    void onDNSAdded(String id);

    void onDNSRemoved(String id);

    void onDNSStopped();

    DNSOpts onQuery(String fqdn, long qtype);

    void onUDPSocketClosed(UDPSocketSummary summary, UDPSocketConnMoment moment);

    void onUDPSocketOpened(UDPSocketConnMoment moment);

    void onTCPSocketClosed(TCPSocketSummary summary, TCPSocketConnMoment moment);

    void onTCPSocketOpened(TCPSocketConnMoment moment);
}
