/*
 * Keeps the DNS server list, the benchmark hosts and a small state value, restores them from
 * TunnelStateStore when constructed, and refreshes them from the strongdns/config cloud endpoint.
 * Each fetched response goes through saveResponse, which publishes it to LiveData, advances the
 * state and persists the response JSON and its time. refreshDns fetches at most once per 59
 * minutes, and the task scheduler is asked to rerun the update task hourly and after failed
 * fetches.
 */
package dns

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.weldedor.TunnelStateStore
import com.bd.android.shared.BDUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.bd.android.shared.scheduler.BDTaskScheduler
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import time.Clock

class DnsHolder(private val context: Context) {

    private val _servers = MutableLiveData<List<StrongDnsServer>>()
    private val benchmarkInterval = MutableLiveData<Int>()
    private val _benchmarks = MutableLiveData<List<String>>(listOf(dnsHost))
    private val stateLive = MutableLiveData(TunnelStateStore.lastDnsState)

    // 0: initial, 1: strong DNS with benchmark hosts, 2: strong DNS lost after having been 1
    private var state = 0

    val servers: LiveData<List<StrongDnsServer>>
        get() = _servers

    val benchmarks: LiveData<List<String>>
        get() = _benchmarks

    /**
     * The cached config is restored first, so observers have data even when offline. Without a
     * connection, the update task is scheduled once, 60 seconds out, instead of fetching now. The
     * periodic task is registered in both cases.
     */
    init {
        restoreCachedConfig()
        if (!BDUtils.isNetworkConnected(context)) {
            //schedule a task to be executed in one minute
            BDTaskScheduler.getInstance(context).scheduleOneOffTask(
                0,
                "com.lantavia.ids.DNS_UPDATE",
                null,
                TimeUnit.SECONDS.toSeconds(60),
                true,
                false
            )
        } else {
            refreshDns(context)
        }
        scheduleUpdate()
    }

    private fun restoreCachedConfig() {
        val lastDnsServersUpdate = TunnelStateStore.lastDnsServersUpdate
        if (lastDnsServersUpdate != null) {
            val gson = Gson()
            val response = gson.fromJson(lastDnsServersUpdate, StrongDnsResponse::class.java)
            // A cached response with strongDns false is not published, but the stored state is
            // still restored below.
            if (response != null && response.strongDns) {
                publishResponse(response)
            }
        }
        updateState(TunnelStateStore.lastDnsState)
    }

    private fun publishResponse(response: StrongDnsResponse) {
        // LiveData.setValue may only be called on the main thread, so other threads use postValue,
        // which delivers the values later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _servers.value = response.servers
            benchmarkInterval.value = response.benchmarkInterval
            _benchmarks.value = response.benchmarkList
        } else {
            _servers.postValue(response.servers)
            benchmarkInterval.postValue(response.benchmarkInterval)
            _benchmarks.postValue(response.benchmarkList)
        }
    }

    private fun updateState(value: Int) {
        state = value
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stateLive.value = value
        } else {
            stateLive.postValue(value)
        }
    }

    /**
     * A response is usable when strongDns is true and the benchmark list is non-empty. From state
     * 0 or 2, a usable response gives 1; from state 1, an unusable one gives 2; every other case
     * keeps the state. Example: state 1 and a response with an empty benchmark list gives 2, and a
     * later usable response gives 1 again.
     */
    private fun computeState(response: StrongDnsResponse): Int {
        return when (state) {
            2 -> {
                if (response.strongDns && response.benchmarkList.isNotEmpty()) {
                    1
                } else {
                    state
                }
            }

            0 -> {
                if (response.strongDns && response.benchmarkList.isNotEmpty()) {
                    1
                } else {
                    state
                }
            }

            1 -> {
                if (response.strongDns && response.benchmarkList.isNotEmpty()) {
                    state
                } else {
                    2
                }
            }

            else -> state
        }

    }

    private fun fetchFromServer(context: Context) {
        val bdCloudComm = BdCloudComm()
        val requestResponse = bdCloudComm.request("strongdns/config", JSONObject())
        // A missing or non-200 reply schedules one retry of the update task 900 seconds out. A
        // body that fails to parse below is only logged and is not retried.
        if (requestResponse == null || requestResponse.httpResponseCode != 200) {
            BDTaskScheduler.getInstance(context).scheduleOneOffTask(
                0,
                "com.lantavia.ids.DNS_UPDATE",
                null,
                TimeUnit.MINUTES.toSeconds(15),
                true,
                false
            )
            BDUtils.logDebugError("DNSHolder", "invalid response from server")
            return
        }

        val gson = Gson()
        val strongDnsResponse = try {
            gson.fromJson(requestResponse.plainTextResponse, StrongDnsResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }
        if (strongDnsResponse == null) {
            BDUtils.logDebugError("DNSHolder", "invalid response")
            return
        }

        saveResponse(strongDnsResponse)
        BDUtils.logDebugError("DNSHolder", "strongDnsResponse = $this")
    }

    /**
     * Registers the periodic update task with an hourly period. Passing checkUpdate also requests
     * a refresh, which is still subject to the 59-minute gate in refreshDns.
     */
    fun scheduleUpdate(checkUpdate: Boolean = false) {
        BDTaskScheduler.getInstance(context).schedulePeriodicTask(
            0,
            "com.lantavia.ids.DNS_UPDATE",
            null,
            TimeUnit.HOURS.toSeconds(1),
            TimeUnit.MINUTES.toSeconds(1),
            true,
            false
        )

        if (checkUpdate) {
            refreshDns(context)
        }
    }

    /**
     * The new state is computed from the in-memory state before it is overwritten. The stored
     * update time is the value that refreshDns compares against.
     */
    fun saveResponse(response: StrongDnsResponse) {
        publishResponse(response)

        val newState = computeState(response)
        updateState(newState)
        TunnelStateStore.setLastDnsState(newState)

        val gson = Gson()
        val serializedResponse = gson.toJson(response, StrongDnsResponse::class.java)
        TunnelStateStore.setLastDnsServersUpdate(serializedResponse)
        TunnelStateStore.setLastDnsServersUpdateTime(System.currentTimeMillis())
        BDUtils.logDebugError("DNSHolder", "DNS servers update successful : $response")
    }

    /**
     * Example: an update stored 30 minutes ago gives an elapsed time under 3,540,000 ms, so
     * nothing is fetched. Past the gate, the fetch runs on the IO dispatcher, so the caller is not
     * blocked.
     */
    fun refreshDns(context: Context) {
        // Refresh only if at least 59 minutes have passed since the last update
        val dnsUpdateInterval = TimeUnit.HOURS.toMillis(1) - TimeUnit.MINUTES.toMillis(1)
        if ((Clock.now() - TunnelStateStore.lastDnsServersUpdateTime) < dnsUpdateInterval) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            fetchFromServer(context)
        }
    }

    /**
     * Unlike refreshDns, this skips the time gate and fetches on the calling thread, and only when
     * no servers have been published.
     */
    fun refreshIfEmpty(context: Context) {
        if (servers.value.isNullOrEmpty()) {
            fetchFromServer(context)
        }
    }

    data class StrongDnsServer(
        @SerializedName("types") val type: List<String>,
        @SerializedName("ports") val port: List<Int>,
        @SerializedName("address") val address: InetAddress
    )

    /**
     * Gson maps the JSON keys named in SerializedName onto these fields. The same class is written
     * back to TunnelStateStore and read again at startup.
     */
    data class StrongDnsResponse(
        @SerializedName("strongdns") val strongDns: Boolean,
        @SerializedName("servers") val servers: List<StrongDnsServer>,
        @SerializedName("benchmark") val benchmarkList: List<String>,
        @SerializedName("benchmark_interval") val benchmarkInterval: Int,
    )

    companion object {
        var dnsHost: String = "dns.lantavia.net"
    }

}
