package dns.status

/**
 * State of the DNS cache, as the firewall reports it.
 */
class DnsCacheStatus
