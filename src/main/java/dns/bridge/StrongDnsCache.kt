/*
 * Wraps one lazily created BDCache as the CacheManager for domain-to-IP lookups.
 * isStrongDnsDomainCached reads a stored JSON record and rebuilds a ParentalQuery from it.
 * cacheStrongDnsDomainIp turns a ParentalQuery into a CacheRecord and stores it as JSON, and
 * clearCache empties the same instance.
 */
package dns.bridge

import app.evrovio.logging.EvroVioLogger
import bd.CacheManager
import bd.ParentalQuery
import com.lantavia.webprotectiondns.sdk.internal.cache.BDCache
import com.google.gson.Gson
import dnscache.CacheRecord
import dnscache.CacheStatus
import dnscache.IpList
import dnscache.parseIps
import dnscache.parseRecord

class StrongDnsCache : CacheManager {
    /**
     * Kotlin's default lazy is synchronized, so CacheFactory runs once and every method shares the
     * single BDCache it returns.
     */
    private val cacheLazy = lazy(CacheFactory)

    private fun getCache(): BDCache {
        return cacheLazy.value
    }

    override fun isStrongDnsDomainCached(
        domainBytesArray: ByteArray?,
        isIpv6: Boolean
    ): ParentalQuery? {
        val domain = domainBytesArray?.toString(Charsets.UTF_8) ?: return null
        // Lookups are keyed by both the decoded domain and the IPv6 flag; a null byte array, a
        // cache miss or an unparsable record all yield null.
        val rawValue = getCache().getFromCache(domain, isIpv6) ?: return null
        val record = parseRecord(rawValue) ?: return null
        val ipList = IpList(record.ips ?: emptyList())
        return when (record.status) {
            CacheStatus.Successful -> {
                EvroVioLogger.logVerboseWithTag("BDCache", "cache retrieve record for ${record.domain} mapped to =: ${record.ips}")
                // A Successful record with no IPs, including one whose ips field is null, is
                // treated the same as a miss.
                if (ipList.ips.isEmpty()) return null
                ParentalQuery().apply {
                    setDomain(record.domain?.toByteArray(Charsets.UTF_8))
                    setOnFallback(record.onFallback ?: false)
                    setIsIPv6(isIpv6)
                    // IPs are returned as the Gson JSON of an IpList in UTF-8 bytes, and a missing
                    // onFallback becomes false.
                    setIPs(Gson().toJson(ipList).toByteArray(Charsets.UTF_8))
                }
            }
            CacheStatus.Expired -> null
            CacheStatus.NotFound -> null
        }
    }

    override fun cacheStrongDnsDomainIp(parentalQuery: ParentalQuery?): ParentalQuery? {
        if (parentalQuery == null) {
            return null
        }
        val domain = parentalQuery.domain?.toString(Charsets.UTF_8)
        val ips = parentalQuery.getIPs()?.toString(Charsets.UTF_8)
        val parsedIps = ips?.let { parseIps(it) }


        // Nothing is stored unless both the domain and the parsed IP list are present; the method
        // returns null whether or not a record was written.
        if (domain != null && parsedIps != null) {
            val record = CacheRecord(domain, parentalQuery.onFallback, parsedIps)
            val result = getCache().putInCache(Gson().toJson(record))
            EvroVioLogger.logVerboseWithTag("BDCache", "cache record: ${record.cacheKey} resulted $result")
        }
        return null
    }

    override fun clearCache() {
        getCache().clearCache()
    }


    private object CacheFactory : () -> BDCache{
        override fun invoke(): BDCache {
            return BDCache.getInstance(EvroVioLogger.isLoggingEnabled)
        }
    }


}
