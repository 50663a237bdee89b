/*
 * Sends JSON-RPC 2.0 requests and image uploads through one CloudService client that is held in
 * the companion object and shared by every instance. init must run first: it sets clientId and the
 * user agent, and loads the server list from DispatchSettings. Before each request, refreshServers
 * may fetch "bdnc/config" to rebuild that list, unless selectServer has pinned a single server.
 * The server list, the override flag and the refresh timestamp in DispatchSettings are shared
 * across instances.
 */
package velroro

import app.dispatch2.DispatchSettings
import circuitbreaker.CircuitBreaker2
import kotlin.math.abs
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.jsonPrimitive
import time.Clock

class SharedCloudComm {
    private var autoRefresh = true

    /**
     * The id is always 1. When source is non-null, it is written into the caller's params object
     * under "connect_source", so that object is modified.
     */
    private fun buildRequest(method: String, params: CloudJsonObject, source: CloudJsonObject?): CloudJsonObject {
        val json = CloudJsonObject()
        json.putInt("id", 1)
        json.putString("jsonrpc", "2.0")
        json.putString("method", method)
        if (source != null) {
            params.putObject("connect_source", source)
        }
        json.putObject("params", params)

        return json
    }

    private suspend fun refreshServers() {
        // Once selectServer has set serverOverridden, no instance refreshes again, so the chosen
        // single server is not replaced by the fetched list.
        if (!autoRefresh || serverOverridden) {
            return
        }

        val refreshTime: Long = DispatchSettings.lastRefreshTime
        val now = Clock.now()
        // The time difference is divided by 1000 to compare it against benchmarkInterval, and abs
        // counts a clock that moved backwards as elapsed time. Example: a difference of 90000
        // gives 90, which is below an interval of 120, so the refresh is skipped.
        val timeSinceLastRefresh = abs(now - refreshTime) / 1000
        if (timeSinceLastRefresh < DispatchSettings.benchmarkInterval) {
            return
        }

        val params = CloudJsonObject("{}")

        val serviceRequest = params.toString()
        val response = client.requestJson("bdnc/config", serviceRequest)

        // The timestamp is updated only on HTTP 200, so a failed fetch is retried on the next
        // request. A 200 response with a null result still resets the timer.
        if (response != null && response.httpStatus == HttpStatusCode.OK.value) {
            response.result?.let {
                val resultJson = CloudJsonObject(it)
                val benchmarkInterval = resultJson.getInt("benchmarkInterval")
                DispatchSettings.benchmarkInterval = benchmarkInterval

                // Get new list of servers to dispatch to
                val servers = resultJson.getArray("servers")

                // Remove all servers as they are outdated
                SharedCloudComm.servers.clear()

                // Keep the configured server first in the list
                val diefServer = CloudConfig.normalizeServerUrl(DispatchSettings.serverUrl)
                if (!SharedCloudComm.servers.contains(diefServer)) {
                    SharedCloudComm.servers.add(diefServer)
                }

                // Fetched entries are normalized first and then de-duplicated among themselves,
                // keeping their received order after the configured server.
                val receivedServers = mutableListOf<String>()
                val size = servers.size
                for (i in 0 until size) {
                    val server = servers.get(i).jsonPrimitive.content
                    val normalizedServer = CloudConfig.normalizeServerUrl(server)
                    if (!receivedServers.contains(normalizedServer)) {
                        receivedServers.add(normalizedServer)
                    }
                }

                SharedCloudComm.servers.addAll(receivedServers.toList())
                client.setServers(SharedCloudComm.servers)

                // Stored in DispatchSettings so that a later init starts from this list.
                DispatchSettings.dispatchList = SharedCloudComm.servers
            }

            DispatchSettings.lastRefreshTime = Clock.now()
        }
    }

    suspend fun request(
        service: String,
        method: String,
        params: CloudJsonObject,
        source: CloudJsonObject?,
    ): CloudResponse? {
        refreshServers()
        val serviceRequest = buildRequest(method, params, source)
        return client.requestJson(service, serviceRequest.toString())
    }

    /**
     * Compares the raw name with the configured serverUrl. On a mismatch, it pins the shared list
     * to this single server and stops all further refreshes.
     */
    fun selectServer(serverName: String) {
        if (DispatchSettings.serverUrl == serverName) {
            return
        }

        serverOverridden = true
        servers.clear()
        servers.add(serverName)
        client.setServers(servers)
    }

    suspend fun uploadImage(
        imageByteArray: ByteArray,
        uri: String,
        id: String,
    ): CloudResponse {
        return client.uploadImage(imageByteArray, uri, id)
    }

    companion object {
        private val client = CloudService()
        /**
         * Assigned only by init.
         */
        var clientId: String? = null
            private set
        private var servers = mutableListOf<String>()
        private var serverOverridden = false
        private val cloudCallback: CloudCallback? = null

        fun init(
            clientId: String,
            userAgent: String,
        ) {
            // the shared client starts with a fresh circuit breaker
            CircuitBreaker2.reset()

            this.clientId = clientId
            CloudConfig.setUserAgent(userAgent)

            initServers()

            client.setServers(servers)
            // Retries are switched on after the servers are set, for every request made through
            // the shared client.
            client.setUseRetries(true)
        }

        private fun initServers() {
            // Copies dispatchList. If that list is empty, it falls back to the normalized
            // configured serverUrl, so the client always has at least one server.
            servers = DispatchSettings.dispatchList.toMutableList()
            if (servers.size == 0) {
                servers.add(CloudConfig.normalizeServerUrl(DispatchSettings.serverUrl))
            }
        }

        fun handleError(t: Throwable) {
            cloudCallback?.handleError(t)
        }
    }
}
