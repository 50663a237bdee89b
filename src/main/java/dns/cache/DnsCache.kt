package dns.cache

import android.content.Context

/**
 * The firewall's DNS cache.
 */
class DnsCache(private val context: Context)
