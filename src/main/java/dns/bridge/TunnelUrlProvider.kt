/*
 * Answers the tunnel's requests for request metadata and for the whitelist status of a domain,
 * using the firewall state and the whitelist settings.
 */
package dns.bridge

import app.evrovio.logging.EvroVioLogger
import app.weldedor.Firewall
import bd.TunnelUrlManager
import dns.benchmark.DomainsWhitelistSettings
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers

class TunnelUrlProvider : TunnelUrlManager {

    override fun getMetadata(): String {
        val fwSingleton = Firewall

        // Metadata is reported only while the firewall is active. In every other case, including
        // no metadata, an empty string is returned.
        if (!fwSingleton.isActive()) {
            return ""
        }

        return fwSingleton.getMetaData() ?: ""
    }

    override fun isWhitelisted(domain: String?): Boolean {
        var isWhitelisted = false

        if (domain == null) {
            EvroVioLogger.logDebugWithCaller("Domain is null")

            return false
        }

        EvroVioLogger.logDebugWithTag("WHITELIST", "Current domain: $domain")

        // runBlocking on Dispatchers.IO blocks the calling thread until the lookup finishes, so
        // the result is set before it is logged and returned.
        runBlocking(Dispatchers.IO) {
            isWhitelisted = DomainsWhitelistSettings.isDomainWhitelisted(domain)
        }

        EvroVioLogger.logDebugWithTag(
            "WHITELIST",
            "Whitelist status for domain: $domain -> $isWhitelisted"
        )

        return isWhitelisted
    }
}
