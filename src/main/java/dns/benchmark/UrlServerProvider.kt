/*
 * Keeps an ordered list of DNS server URLs and hands out the current one, reporting each choice to
 * Firewall.addCurrentUrl. The list starts with DnsHolder.dnsHost. It is replaced when the firewall
 * engine publishes new domains and again when the benchmark worker publishes its results, and each
 * replacement resets the position to the first entry. nextServer lets callers step through the
 * list and starts a new benchmark on each step.
 */
package dns.benchmark

import android.os.Handler
import android.os.Looper
import app.evrovio.logging.EvroVioLogger
import androidx.lifecycle.Observer
import app.weldedor.Firewall
import dns.DnsHolder
import java.util.Locale

object UrlServerProvider  {
    private val servers : MutableList<String> = mutableListOf(DnsHolder.dnsHost)
    private var currentIndex = 0
    private val benchmarker = BenchmarkWorker()

    init {


        val domainUpdateObserver = Observer<List<String>> { list ->
            onDomainListUpdated(list)
        }

        val updateResultsObserver = Observer<List<String>> { results ->
            onBenchmarkResults(results)
        }

        // LiveData's observeForever must be called on the main thread, so registration is posted
        // there when the object is first touched from another thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            observeServers(domainUpdateObserver, updateResultsObserver)
        else
            Handler(Looper.getMainLooper()).post {
                observeServers(domainUpdateObserver, updateResultsObserver)
            }
    }

    private fun onDomainListUpdated(domainList  : List<String>) {
        // Updated domain list - start new benchmark and store for later distribution
        if(!domainList.isEmpty()) {
            EvroVioLogger.logInfoWithTag(
                "UrlServerProvider",
                String.format(Locale.ENGLISH, "DNST DNS domain update %s", domainList[0])
            )
            // The list is stored right away so it can be used before the benchmark's sorted
            // results replace it.
            benchmarker.startBenchmark(domainList, true)
            storeServers(domainList)
        }



    }

    private fun onBenchmarkResults(resultList: List<String>) {
        // Benchmark finished - store new results
        if(resultList.isNotEmpty()) {
            EvroVioLogger.logDebugWithTag(
                "UrlServerProvider",
                "Sorted servers are: " + resultList.joinToString()
            )
            storeServers(resultList)
        }
    }

    private fun observeServers(
        domainUpdateObserver: Observer<List<String>>,
        updateResultsObserver: Observer<List<String>>
    ) {
        //observe for domain updates from firewall
        Firewall
            .getEngineInstance()
            .benchmarks
            .observeForever(domainUpdateObserver)

        //observe for updates from benchm, i.e. low latency results
        benchmarker
            .serverResults
            .observeForever(updateResultsObserver)
    }

    /**
     * storeServers and nextServer share the object lock, so a list swap cannot interleave with an
     * index step.
     */
    @Synchronized
    private fun storeServers(serverList: List<String>) {
        servers.clear()
        servers.addAll(serverList)
        currentIndex = 0
        Firewall.addCurrentUrl(servers.get(currentIndex))
    }

    @Synchronized
    fun nextServer(next : Boolean) : String? {
        if(next) {
            EvroVioLogger.logDebugWithTag(
                TAG,
                "Try to start benchmark because next server was requested..."
            )
            benchmarker.startBenchmark(servers)
            currentIndex++
            if (currentIndex >= servers.size) {
                currentIndex = 0
                return null
            }
        }
        // When next is false, the current server is reported again and returned unchanged.
        Firewall.addCurrentUrl(servers.get(currentIndex))
        return servers.get(currentIndex)
    }

    private const val TAG = "UrlServerProvider"
}
