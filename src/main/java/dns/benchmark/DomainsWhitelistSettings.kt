/*
 * Keeps a time-limited domain whitelist in a database and folds in older entries stored as JSON in
 * shared preferences. Callers pass timeouts in seconds, which become absolute millisecond expiry
 * times; Long.MAX_VALUE marks an entry that never expires. Reads drop expired entries from both
 * the result and the database. Only getWhitelistedDomains runs the preference-to-database
 * migration.
 */
package dns.benchmark

import android.content.Context
import android.content.SharedPreferences
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.webprotectiondns.sdk.commands.WhitelistedDomain
import com.lantavia.webprotectiondns.sdk.internal.db.WhitelistDao
import com.lantavia.webprotectiondns.sdk.internal.db.WhitelistDb
import com.lantavia.webprotectiondns.sdk.internal.db.WhitelistEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DomainsWhitelistSettings {
    private lateinit var db: WhitelistDao
    /**
     * EvroVioProvider.context must be set before prefs is first used, or the !! throws.
     */
    private val prefs: SharedPreferences by lazy {
        EvroVioProvider.context!!.getSharedPreferences(
            "lantavia.ids.sdk.prefs",
            Context.MODE_PRIVATE
        )
    }

    // converts relative timeouts in seconds into absolute expiry times
    private fun normalizeDomains(domainsList: Set<WhitelistedDomain>): Set<WhitelistedDomain> {
        val result = mutableSetOf<WhitelistedDomain>()
        domainsList.forEach { wd ->
            var timeout = wd.timeout
            // Example: a timeout of 60 at a clock of 1_000_000 ms becomes 1_060_000;
            // Long.MAX_VALUE is left as is, so the entry never expires.
            if (timeout < Long.MAX_VALUE) {
                timeout = TimeUnit.SECONDS.toMillis(timeout) +
                        System.currentTimeMillis()
            }
            result.add(WhitelistedDomain(DomainNormalizer.normalizeDomain(wd), timeout))
        }
        return result
    }

    private fun loadDomainsFromPrefs(): Set<WhitelistedDomain> {
        // A missing key falls back to an empty JSON array, so a fresh install yields an empty set.
        val strDom = prefs.getString("whitelist.domains", JSONArray().toString())
        val domainsList = mutableSetOf<WhitelistedDomain>()
        // On malformed JSON the loop stops and the entries parsed so far are returned, without
        // rewriting the preference.
        try {
            val obj = JSONArray(strDom.toString())
            val currentTimestamp = System.currentTimeMillis()

            for (i in 0 until obj.length()) {
                val jobj = obj.getJSONObject(i)
                val domain = parseDomain(jobj)
                // Stored timeouts are already absolute milliseconds, so expired entries are simply
                // skipped.
                if (currentTimestamp < domain.timeout) {
                    domainsList.add(domain)
                }
            }
            val jsArray = JSONArray()
            domainsList.forEach {
                jsArray.put(JSONObject().put("domain", it.domain).put("timeout", it.timeout))
            }
            // Writes back only the unexpired entries, pruning the stored JSON even if the caller
            // discards the result.
            prefs.edit().putString("whitelist.domains", jsArray.toString()).apply()
        } catch (e: JSONException) {
            // nothing to do here
        }
        return domainsList
    }

    private fun parseDomain(jobj: JSONObject): WhitelistedDomain {
        val domain = jobj.getString("domain")
        val timeout = jobj.getLong("timeout")
        return WhitelistedDomain(domain, timeout)
    }

    /**
     * Moves legacy entries into the database, normalizing each host, then clears the preference so
     * later calls find it empty and return early.
     */
    private suspend fun migrateFromSharedPrefToDb() {
        val fromPrefs = loadDomainsFromPrefs()
        if (fromPrefs.isEmpty()) {
            return
        }
        withContext(Dispatchers.IO) {
            fromPrefs.forEach {
                db.insert(WhitelistEntry(DomainNormalizer.normalizeDomain(it), it.timeout))
            }
        }

        prefs.edit().putString("whitelist.domains", JSONArray().toString()).apply()
    }

    suspend fun addDomains(domainsList: Set<WhitelistedDomain>) {
        val normalizedDomains = normalizeDomains(domainsList)
        // Inserts run in a separate coroutine, so this returns before they finish, and a read made
        // right after may not see them.
        GlobalScope.launch(Dispatchers.IO) {
            normalizedDomains.forEach {
                db.insert(
                    WhitelistEntry(it.domain, it.timeout)
                )
            }
        }
    }

    suspend fun getWhitelistedDomains(): Set<WhitelistedDomain> {
        migrateFromSharedPrefToDb()
        val domainsListToRemove = mutableListOf<String>()
        val domainsList = mutableSetOf<WhitelistedDomain>()
        val currentTimestamp = System.currentTimeMillis()

        // Splits rows into live ones to return and expired ones to delete; a row whose expiry
        // equals the current time counts as expired.
        db.getAll().forEach { domain ->
            if (currentTimestamp < domain.timeout) {
                domainsList.add(WhitelistedDomain(domain.domain, domain.timeout))
            } else {
                domainsListToRemove.add(domain.domain)
            }
        }

        domainsListToRemove.forEach { domain ->
            db.remove(domain)
        }

        return domainsList
    }

    suspend fun isDomainWhitelisted(domain: String): Boolean {
        var isWhitelisted: Boolean = false
        val whitelistDomains: List<WhitelistEntry> = db.getAll()
        val currentTimestamp: Long = System.currentTimeMillis()

        if(whitelistDomains.isNotEmpty()) {
            for (whitelistedEntry in whitelistDomains) {
                // Scanning continues after a match, so every expired row in the list is deleted
                // during this call.
                if (currentTimestamp >= whitelistedEntry.timeout) {
                    db.remove(whitelistedEntry.domain)
                    continue
                }
                if (matchesWhitelistedDomain(domain, whitelistedEntry.domain)) {
                    isWhitelisted = true
                }
            }
        }
        return isWhitelisted;
    }

    // a domain matches an entry when it is the entry itself or one of its subdomains
    private fun matchesWhitelistedDomain(domain: String, whitelisted: String): Boolean {
        val host = domain.lowercase().removeSuffix(".")
        val entry = whitelisted.lowercase().removeSuffix(".")
        if (host.isEmpty() || entry.isEmpty()) {
            return false
        }
        // Example: the host mail.example.com. matches the entry Example.com, but badexample.com
        // does not, since a subdomain must end with a dot plus the entry.
        return host == entry || host.endsWith(".$entry")
    }

    suspend fun removeDomains(domainsList: Set<String>) {
        // As in addDomains, removal runs in its own coroutine and is not awaited.
        GlobalScope.launch(Dispatchers.IO) {
            domainsList.forEach { domain ->
                db.remove(domain)
            }
        }
    }

    init {
        // The DAO is fetched once, when the object is first used, and is shared by every method
        // here.
        this.db = WhitelistDb.getInstance().dao
    }


}
