/*
 * Sends POST requests carrying a payload to a list of cloud servers and turns each reply into a
 * CloudResponse, with a circuit breaker guarding each service and method pair. request walks the
 * server list and stops at the first server that answers HTTP 200. For each server, ask first
 * consults CircuitBreaker2, which may answer with a stored fallback; otherwise it posts the
 * payload with headers from applyHeaders and retries on non-200 statuses when retries are on.
 * Failures become negative status codes and, like successes, are reported to the circuit breaker
 * before parseResponse splits the body into an error or a result. uploadImage is a separate path
 * that posts raw bytes and expects a JSON reply with an md5 field.
 */
package velroro

import app.dispatch2.DispatchSettings
import circuitbreaker.CircuitBreaker2
import time.Clock
import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.SerializationException
import app.evrovio.Logger as CloudLogger
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * This class abstracts communication with the cloud
 *
 */
class CloudService {
    /**
     * The client id and UUID are read once in init, so a later change to SharedCloudComm.clientId
     * or DispatchSettings.clientUuid does not reach an existing instance; when either is null its
     * header is left out.
     */
    private var clientId: String? = null
    private var uuid: String? =null
    /**
     * Servers are tried in this order by request, which appends DispatchSettings.serverUrl when it
     * is absent; setServers replaces the whole list.
     */
    private val servers: MutableList<String> = mutableListOf()
    /**
     * Timeout in milliseconds, applied only to the requests made by ask; setTimeout takes seconds.
     */
    private var timeoutMs: Long = 30000
    private var useRetries: Boolean = false

    /**
     * The per-request timeout block in ask relies on the HttpTimeout plugin being installed on
     * this client.
     */
    private val httpClient: HttpClient = HttpClient { install(HttpTimeout) }

    init {
        clientId = SharedCloudComm.clientId
        uuid = DispatchSettings.clientUuid
    }

    /**
     * Apply headers to the request
     */
    private fun applyHeaders(headers: HeadersBuilder, contentType: String?, service: CloudService) {
        // Each header is appended only when its value is non-null; the client id and UUID come
        // from the service argument, which ask passes as this instance.
        contentType?.also{ headers.append("Content-type", it) }
        CloudConfig.getUserAgent()?.also { headers.append("User-Agent", it) }
        service.clientId?.also { headers.append("X-Nimbus-ClientId", it) }
        service.uuid?.also { headers.append("X-Nimbus-UUID", it) }
    }

    /**
     * Extract the method name from a json string
     */
    private fun extractMethodName(jsonString: String?): String? {
        // Null, empty and unmatched input all give an empty string, so ask always has a non-null
        // method name for the circuit breaker.
        if (jsonString == null || jsonString.isEmpty()) return ""
        // Captures the quoted value after the first "method" key, limited to letters, digits,
        // hyphens and underscores: {"id":1,"method":"getUser"} gives getUser, while a value such
        // as "a.b" finds no match and gives an empty string.
        val patternStr = "\"method\"\\s*:\\s*\"([a-zA-Z0-9-_]*)\".*"
        val pattern = Regex(patternStr)
        val match = pattern.find(jsonString)
        return if (match != null && match.groups.isNotEmpty()) match.groups[1]?.value else ""
    }

    /**
     * Log request headers
     */
    private fun logRequestHeaders(headers: Headers) {
        CloudLogger.info(TAG, "===========Request Headers============")
        for (headerName in headers.names()) {
            // Indexing Headers returns only the first value stored under a name.
            CloudLogger.info(TAG, "Header $headerName: ${headers[headerName]}")
        }
        CloudLogger.info(TAG, "======================================")
    }

    /**
     * Asks
     *
     * @param queryId - unique ID number for a query (to track)
     * @param server - server address
     * @param service - service
     * @param payload - json to send to remote service
     * @param contentType - specific content type required
     *
     * @return  CloudResponse
     */
    suspend fun ask(queryId: Int, server: String, service: String?, payload: String?, contentType: String?): CloudResponse {
        var httpStatus = -1
        var response: String? = null
        var methodName: String? = extractMethodName(payload)
        if (methodName == null) methodName = ""

        // The circuit breaker is consulted only when a service name is given, keyed on the service
        // and method name pair.
        service?.also {
            val cb = CircuitBreaker2.requireInstance()
            val serviceAliveResponse = cb.isServiceAlive(it, methodName)
            if (!serviceAliveResponse.isAlive) {
                // The service is not alive, return the last response
                val fallback = serviceAliveResponse.fallback
                // A short-circuit needs both parts of the fallback, first as the error code and
                // second as the message; if the service is not alive but the fallback is
                // incomplete, the request is sent anyway.
                if (fallback != null && fallback.second != null && fallback.first != null) {
                    CloudLogger.warn(TAG, "CircuitBreaker: service $it is not alive, " +
                            "last response: ${fallback.second} with status: ${fallback.first}")
                    return CloudResponse(null, CloudError(fallback.first!!, fallback.second!!))
                }
            }
        }
        var fullUrl = CloudConfig.buildUrl(server, service)
        CloudLogger.info(TAG, "making POST request ($queryId) to: $fullUrl \n with payload: $payload")

        var reason: String?
        try {
            // With retries on, the loop makes four attempts: the counter goes from 3 to 2, 1, 0
            // and -1, and the loop ends once it is below zero. With retries off it starts at 0,
            // drops to -1 and the single attempt is not repeated. The logged attempt number is
            // limit minus counter, 1 to 4.
            var attemptsCounter = if (useRetries) RETRY_COUNTER_LIMIT else 0
            do {
                attemptsCounter--
                CloudLogger.info(TAG,
                    "attempt #${(if (useRetries) RETRY_COUNTER_LIMIT else 0) - attemptsCounter} for query($queryId)\"")

                val request = HttpRequestBuilder().apply {
                    url(fullUrl)
                    headers {
                        applyHeaders(this, contentType, this@CloudService)
                    }
                    timeout { requestTimeoutMillis = timeoutMs }
                    setBody(payload)
                    method = HttpMethod.Post
                }

                // The headers are built into a separate snapshot only for logging, and the builder
                // itself is still sent.
                logRequestHeaders(request.headers.build())

                // Execute request with HttpClient
                val httpResponse: HttpResponse = httpClient.request(request)
                val responseText = httpResponse.bodyAsText()
                httpStatus = httpResponse.status.value
                response = responseText

                // Only a 200 ends the loop early; other statuses are retried while attempts
                // remain, and httpStatus and response keep the last attempt's values. An exception
                // leaves the loop at once.
                if (httpStatus == HttpStatusCode.OK.value) {
                    break
                }
            } while (attemptsCounter >= 0)
            // Reached only without an exception, so a final non-200 HTTP status, say 503, is
            // reported to the circuit breaker with a null reason.
            reason = null
        } catch (e: ConnectTimeoutException) { // internal timeout (HttpClient)
            httpStatus = -104
            CloudLogger.error(TAG, "Connection timeout exception: ${e.message}")
            reason = "connection timeout exception"
        } catch (e: HttpRequestTimeoutException) { // internal timeout (HttpClient)
            httpStatus = -113
            CloudLogger.error(TAG, "HttpRequestTimeoutException: ${e.message}")
            reason = "http request timeout exception"
        } catch (e: SocketTimeoutException) { // internal timeout defined by httpClient
            httpStatus = -103
            CloudLogger.error(TAG, "SocketTimeoutException: ${e.message}")
            reason = "socket timeout exception"
        } catch (e: IOException) {
            httpStatus = -110
            CloudLogger.error(TAG, "IOException: ${e.message}")
            reason = "IO exception when writing to server"
        } catch (e: CancellationException) {
            // A cancelled caller gets its cancellation back; only a request cancelled on its own
            // is answered with -111.
            currentCoroutineContext().ensureActive()
            httpStatus = -111
            CloudLogger.error(TAG, "CancellationException: ${e.message}")
            reason = "cancellation exception"
        } catch (e: Exception) {
            // Every other exception lands here with -102 and this reason, whatever its actual
            // cause, and -102 is the one code kept out of circuit breaker reporting below.
            httpStatus = -102
            CloudLogger.error(TAG, "Error while making request: ${e.message}")
            reason = "unable to resolve host"
        }

        CloudLogger.info(TAG, "server answer for ($queryId): HttpStatus: $httpStatus\nResponse: $response")
        if (service != null) {
            // Any non-200 status is reported to the circuit breaker, including negative codes from
            // the catches. The exception is -102, from the generic Exception branch. A 200 is
            // reported as a success.
            if (httpStatus != HttpStatusCode.OK.value && httpStatus != -102 /* unable to resolve host exception */) {
                val event = Clock.now()
                CloudLogger.debug(TAG, "Adding Cloud Guardian Error event for service: $service, method: $methodName" +
                        ", time: $event, error: $reason, httpStatus: $httpStatus")
                val cloudGuardian = CircuitBreaker2.requireInstance()
                cloudGuardian.addErrorEvent(service, methodName, event, reason, null, httpStatus)
            } else if (httpStatus == HttpStatusCode.OK.value) {
                CircuitBreaker2.requireInstance().addSuccessEvent(service, methodName, Clock.now())
            }
        }
        // response can still hold a body from an earlier attempt when a later one threw; then that
        // body is parsed while httpStatus carries the catch code, e.g. a 503 body followed by an
        // IOException gives status -110.
        if (response != null) {
            val cloudResponse = parseResponse(response)
            // Every branch attaches httpStatus and the raw body, so a 404 whose JSON has neither
            // error nor result comes back as a result with httpStatus 404; callers need to check
            // httpStatus as well as error.
            if (cloudResponse.error != null) {
                val ret = CloudResponse(error = cloudResponse.error)
                ret.httpStatus = httpStatus
                ret.body = response
                return ret
            } else if (cloudResponse.result != null) {
                cloudResponse.httpStatus = httpStatus
                cloudResponse.body = response
                return cloudResponse
            } else {
                val ret = CloudResponse(result = response)
                ret.httpStatus = httpStatus
                ret.body = response
                return ret
            }
        }
        // Reached only when an exception came before any body was read, so httpStatus keeps the
        // catch code while the error code is -107.
        val ret = CloudResponse(null, CloudError(-107, "Error while reading server response", null))
        ret.httpStatus = httpStatus
        ret.body = ""
        return ret
    }

    /**
     * parseResponse
     * @param serverResponse - JSON?
     * @return CloudResponse
     */
    fun parseResponse(serverResponse: String): CloudResponse {
        // isValidJson chooses the path: non-JSON text becomes the result unchanged, and JSON goes
        // to parseJsonResponse.
        return if (serverResponse.isValidJson()) parseJsonResponse(serverResponse) else CloudResponse(result = serverResponse)
    }

    /**
     * parseJsonResponse
     */
    fun parseJsonResponse(serverResponse: String): CloudResponse {
        val resultJson = CloudJsonObject(serverResponse)
        val err = resultJson.getObject("error")
        // An error object takes precedence over result; its code, message and data fill the
        // CloudError, and if getValue gives null for data, Kotlin's toString turns it into the
        // text null.
        if (err != null) {
            val error = CloudError(err.getInt("code"),
                err.getString("message"),
                err.getValue("data").toString())
            return CloudResponse(error = error)
        } else {
            // A result of any JSON type is returned as its text form, and a body with neither key
            // is returned whole as the result.
            val result = resultJson.getValue("result")
            if (result != null) {
                val resultString = result.toString()
                return CloudResponse(result = resultString)
            }
        }
        return CloudResponse(result = serverResponse)
    }

    /**
     * request
     *
     * @param service
     * @param payload
     * @param contentType
     * @return CloudResponse
     */
    suspend fun request(service: String?, payload: String?, contentType: String?): CloudResponse? {
        var cloudResponse: CloudResponse? = null
        // Ids come from the companion counter shared by all instances, starting at 0, and the same
        // id is logged for every server tried.
        val requestId = requestCounter++ // new request id for each cloud request
        if (!servers.contains(DispatchSettings.serverUrl)) {
            servers.add(DispatchSettings.serverUrl)
        }
        // Each server goes through the full ask, circuit breaker check and retries included;
        // without a 200 the last server's response is returned.
        for (server in servers) {
            cloudResponse = ask(requestId, server, service, payload, contentType)
            if (cloudResponse.httpStatus == HttpStatusCode.OK.value) {
                break
            }
        }
        if (cloudResponse == null) {
            SharedCloudComm.handleError(NullPointerException("Service : $service, request response is null"))
        }
        return cloudResponse
    }

    /**
     * requestJson
     *
     * @param service
     * @param payload
     * @return cloud response
     */
    suspend fun requestJson(service: String?, payload: String?): CloudResponse? {
        // Same as request with the Content-type header set to application/json.
        return request(service, payload, "application/json")
    }

    /**
     * setServers
     *
     * @param servers - list of servers
     */
    fun setServers(servers: List<String>) {
        // The previous list is discarded, including any URL request added, and the given entries
        // are copied in order.
        this.servers.clear()
        this.servers.addAll(servers)
    }

    /**
     * setTimeout
     *
     * @param timeout
     */
    fun setTimeout(timeout: Int) {
        // The input is in seconds, e.g. 30 gives 30000 ms.
        timeoutMs = 1000L * timeout // internal is milliseconds
    }

    /**
     * setUseRetries
     *
     * @param useRetries
     */
    fun setUseRetries(useRetries: Boolean) {
        // Takes effect on the next ask; true gives four attempts per server.
        this.useRetries = useRetries
    }

    /**
     * Posts the raw bytes to uri without the headers from applyHeaders, the timeoutMs setting, the
     * retry loop or the circuit breaker, and adds id to the server's JSON reply.
     */
    suspend fun uploadImage(imageByteArray: ByteArray?, uri: String, id: String): CloudResponse {
        val statusCode: Int
        val httpResultStr: String
        try {
            val request = HttpRequestBuilder().apply {
                url(uri)
                setBody(imageByteArray)
                method = HttpMethod.Post
            }

            // Execute request with HttpClient
            val httpResponse: HttpResponse = httpClient.request(request)
            statusCode = httpResponse.status.value

            // A non-200 returns before the body is read, with the status itself as the error code.
            if (statusCode != HttpStatusCode.OK.value) {
                CloudLogger.debug(TAG, "Image upload response code error:$statusCode")
                return CloudResponse(error = CloudError(statusCode, "Response code error:$statusCode"))
            }

            httpResultStr = httpResponse.bodyAsText()
        } catch (e: IOException) {
            // Only IOException is mapped here, to -101; other exceptions from the request reach
            // the caller.
            CloudLogger.error(TAG, "Upload failed, reason=${e.message}")
            return CloudResponse(error = CloudError(-101, "Upload failed"))
        }

        try {
            val resultJson = CloudJsonObject(httpResultStr)
            val md5 = resultJson.getString("md5")
            // The reply must carry a non-empty md5 string, or the upload counts as failed with
            // -101.
            if (md5.isEmpty()) {
                return CloudResponse(error = CloudError(-101, "Upload failed. md5 is null or empty"))
            }
            CloudLogger.debug(TAG, "Image upload success:$resultJson")
            // The caller's id is written into the parsed reply, and the whole object is returned
            // as result text with the 200 status.
            resultJson.putString("id", id)
            val response = CloudResponse(result = resultJson.toString())
            response.httpStatus = statusCode
            return response
        } catch (e: SerializationException) {
            // Reply text that cannot be parsed gives -108, with that text in the message.
            CloudLogger.debug(TAG, "Error reading result json for result:$httpResultStr")
            return CloudResponse(error = CloudError(-108, "Error reading json:$httpResultStr"))
        } catch (e: IOException) {
            CloudLogger.error(TAG, "Upload failed, reason=${e.message}")
            return CloudResponse(error = CloudError(-101, "Upload failed"))
        }
    }

    companion object {
        private const val TAG = "BdCloudCommWrapper"
        /**
         * The loop in ask runs while the counter is still at least zero, so this limit yields four
         * attempts.
         */
        private const val RETRY_COUNTER_LIMIT = 3

        /**
         * Shared by every instance; request reads it and then increments it, so the first id is 0.
         */
        private var requestCounter = 0
    }
}
