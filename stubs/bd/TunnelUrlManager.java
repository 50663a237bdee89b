// Stand-in for bd.TunnelUrlManager of the tunnel library (native, not served): the app's metadata
// for DNS-over-HTTPS requests and its allow-list of domains that are never blocked.
package bd;

public interface TunnelUrlManager {
    String getMetadata();

    boolean isWhitelisted(String domain);
}
