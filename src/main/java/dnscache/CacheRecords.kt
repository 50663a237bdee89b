package dnscache

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * Status of a cached DNS record: Successful (usable), Expired, or NotFound.
 */
enum class CacheStatus { Successful, Expired, NotFound }

/**
 * The IPs a domain resolved to, as the cache stores them (JSON).
 */
data class IpList(val ips: List<String>)

/**
 * A cached DNS record: the domain, whether it was resolved on the fallback resolver, its IPs and
 * its status. cacheKey is the domain the record is stored under.
 */
data class CacheRecord(
    val domain: String?,
    val onFallback: Boolean?,
    val ips: List<String>?,
    val status: CacheStatus = CacheStatus.Successful
) {
    val cacheKey: String?
        get() = domain
}

/**
 * Reads a record stored as JSON; null when it does not parse.
 */
fun parseRecord(json: String): CacheRecord? = try {
    Gson().fromJson(json, CacheRecord::class.java)
        ?.let { if ((it.status as CacheStatus?) == null) it.copy(status = CacheStatus.Successful) else it }
} catch (e: JsonSyntaxException) {
    null
}

/**
 * Reads the IPs of a query, sent as the JSON of an IpList or a JSON array; null when neither
 * parses.
 */
fun parseIps(json: String): List<String>? = try {
    Gson().fromJson(json, IpList::class.java)?.ips
} catch (e: JsonSyntaxException) {
    try {
        Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
    } catch (e: JsonSyntaxException) {
        null
    }
}
