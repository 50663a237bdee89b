/*
 * Measures DNS-over-HTTPS latency for a list of servers and publishes the server names, fastest
 * first, through serverResults. startBenchmark enforces a ten-minute cooldown unless forced,
 * cancels any earlier run, and launches a coroutine that measures every server in parallel on the
 * IO dispatcher. Each measurement posts the same wire-format A query ten times to the server's
 * /dns-query path and averages the round-trip times, counting each failure as a fixed penalty.
 */
package dns.benchmark

import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.evrovio.logging.EvroVioLogger
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class BenchmarkWorker {

    private var lastRunMillis = 0L
    private var currentJob: Job? = null
    /**
     * SupervisorJob stops a failed or cancelled run from cancelling the scope, so later runs can
     * still launch in it.
     */
    private val supervisorJob = SupervisorJob()

    private val scope = CoroutineScope(Dispatchers.Default + supervisorJob)
    private val client: OkHttpClient = OkHttpClient.Builder().build()

    private val mutableServerResults = MutableLiveData<List<String>>()
    val serverResults: LiveData<List<String>> get() = mutableServerResults

    private val lock = Any()

    private fun createQuery(): org.xbill.DNS.Message? {
        val domain = createStrongDnsRecord()
        // A null here makes measureServer rank the server last.
        if (domain == null)
            return null

        return org.xbill.DNS.Message.newQuery(domain)
    }

    private fun buildRequest(dnsBody: ByteArray, url: String): Request {
        val mediaType = "application/dns-message".toMediaType()
        val requestBody = dnsBody.toRequestBody(mediaType)
        return Request.Builder()
            .url(url)
            .post(requestBody)
            .build()
    }

    private fun createStrongDnsRecord() : org.xbill.DNS.Record? {
        return try {
            val name = org.xbill.DNS.Name.fromString("strongdns.enabled.")
            val type = org.xbill.DNS.Type.A
            val dClass = org.xbill.DNS.DClass.IN

            org.xbill.DNS.Record.newRecord(name, type, dClass)
        } catch (e: org.xbill.DNS.TextParseException) {
            EvroVioLogger.logErrorWithTag(TAG, "catch TextParseException in createStrongDnsRecord: ${e.message}")
            null
        } catch (e: Exception) {
            EvroVioLogger.logErrorWithTag(TAG, "catch Exception in createStrongDnsRecord: ${e.message}")
            null
        }
    }

    private fun buildUrl(url: String) : String {
        return "https://$url/dns-query"
    }

    private fun isCooldownOver() : Boolean {
        val currentSystemTime = SystemClock.elapsedRealtime()

        // Counts a clock that has not moved past the last run as still cooling down.
        if (currentSystemTime <= lastRunMillis) {
            return false
        }

        val diff = currentSystemTime - lastRunMillis
        // The comparison is strict, so exactly 600000 ms after the last run is still too soon.
        return diff > BENCHMARK_COOLDOWN_MILLIS
    }

    private fun measureServer(url: String): Pair<String, Double> {
        var totalTime = 0L
        val query = createQuery()

        if (query == null)
            // Double.MAX_VALUE puts this server at the end of the sorted results.
            return url to Double.MAX_VALUE

        val dnsBody = query.toWire()

        val finalUrl = buildUrl(url)
        val request = buildRequest(dnsBody, finalUrl)

        // do 10 measurements of client.newCall(request).execute(),
        // summing the round trip time to a totalTime variable
        for (i in 0 until 10) {
            try {
                client.newCall(request).execute().use { response ->
                    val elapsedTime = if (response.isSuccessful) {
                        // The time comes from OkHttp's timestamps for when the request was sent
                        // and when the response was received.
                        response.receivedResponseAtMillis - response.sentRequestAtMillis
                    } else {
                        // response failed: add DNS_TEST_TIMEOUT_MILLIS
                        DNS_TEST_TIMEOUT_MILLIS
                    }
                    // Failed responses and IO errors each add the 10000 ms penalty: 8 tries at 50
                    // ms and 2 failures average (400 + 20000) / 10 = 2040 ms.
                    totalTime += elapsedTime
                }
            } catch (e: IOException) {
                // call failed: add DNS_TEST_TIMEOUT_MILLIS
                totalTime += DNS_TEST_TIMEOUT_MILLIS
            }
        }

        // divide totalTime by 10 and return the result
        val averageTime = totalTime.toDouble() / 10

        EvroVioLogger.logDebugWithTag(TAG, "Average time for $url is $averageTime ms")
        return url to averageTime
    }

    private suspend fun runBenchmarks(
        serversList: List<String>
    ): List<Pair<String, Double>> = withContext(Dispatchers.IO) {
        // Starts one async per server inside withContext, so servers are measured concurrently and
        // results keep the input order until sorted.
        serversList.map { url ->
            async { measureServer(url) }
        }.awaitAll()
    }

    private fun sortResults(benchmarkList: List<Pair<String, Double>>): List<Pair<String, Double>> {
        // Sorts ascending by average time so the fastest server comes first; sortedBy is stable,
        // so ties keep the input order.
        return benchmarkList.sortedBy { it.second }
    }

    fun startBenchmark(serversList: List<String>, force: Boolean = false) {
        // The cooldown check, cancellation and timestamp update run under the lock, so two
        // concurrent calls cannot both pass the cooldown check.
        synchronized(lock) {
            if (!force && !isCooldownOver()) {
                EvroVioLogger.logDebugWithTag(TAG, "Too soon to run a benchmark")
                return
            }

            currentJob?.cancel()
            // The timestamp is taken when a run starts, so the cooldown is counted from the start
            // of the last run.
            lastRunMillis = SystemClock.elapsedRealtime()
        }

        // Launched in the worker's own scope, not the caller's
        currentJob = scope.launch {
            // The list is copied so later changes by the caller do not reach the running
            // benchmark.
            val results = runBenchmarks(serversList.toList())
            val sortedResults = sortResults(results)
            // postValue is used because this runs off the main thread; only the names are
            // published, in speed order, without their times.
            mutableServerResults.postValue(sortedResults.map { it.first })
        }
    }

    companion object {
        private const val TAG = "BenchmarkWorker"
        private const val BENCHMARK_COOLDOWN_MILLIS = 600000L
        private const val DNS_TEST_TIMEOUT_MILLIS = 10000L
    }
}
