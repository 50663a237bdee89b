/*
 * Holds one DNS query's domain, blocking details, extra data and categories.
 */
package dns.benchmark

data class DnsQueryData(
    val domain: String,
    val blockedThreats: List<String>,
    val blockedReason: Int,
    val extraData: String?,
    val categories: List<String>
) {
    companion object
}
