// Stand-in for intra.DefaultDNS of the tunnel library (native, not served): the tunnel's default
// DNS-over-HTTPS transport, with the app's cache, block-event handler and URL manager.
package intra;

import bd.CacheManager;
import bd.DoHEventsHandler;
import bd.TunnelUrlManager;

public final class DefaultDNS {
    volatile String url;
    final String ips;
    final String appInfo;
    final CacheManager cache;
    final DoHEventsHandler events;
    final TunnelUrlManager urls;

    DefaultDNS(String url, String ips, String appInfo, CacheManager cache, DoHEventsHandler events,
               TunnelUrlManager urls) {
        this.url = url;
        this.ips = ips;
        this.appInfo = appInfo;
        this.cache = cache;
        this.events = events;
        this.urls = urls;
    }

    public String getURL() {
        return url;
    }
}
