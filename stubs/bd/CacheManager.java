// Stand-in for bd.CacheManager of the tunnel library (native, not served): the app's cache of
// resolved domains, which the library may ask before and after a DNS-over-HTTPS look-up.
package bd;

public interface CacheManager {
    ParentalQuery isStrongDnsDomainCached(byte[] domain, boolean isIpv6);

    ParentalQuery cacheStrongDnsDomainIp(ParentalQuery query);

    void clearCache();
}
