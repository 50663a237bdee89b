/*
 * Tracks circuit state per service or per service method, decides whether a call may go through,
 * and supplies a fallback response when it may not. Callers ask isServiceAlive before a call and
 * then report the outcome through addErrorEvent or addSuccessEvent. isServiceAlive also moves OPEN
 * to HALF_OPEN once the open period has passed, and it admits one probe. Reaching failureThreshold
 * in CLOSED, or any failure in HALF_OPEN, opens the circuit; successThreshold successes in
 * HALF_OPEN close it again, and each of these changes dispatches a ThrottleEvent. All state sits
 * in two maps guarded by one mutex, which each suspend public method takes and releases itself.
 */
package circuitbreaker

import cloudguardian.CircuitBreakerEvent2
import cloudguardian.ErrorItem
import cloudguardian.ErrorResponse
import cloudguardian.ServiceAliveResponse
import app.evrovio.Logger
import app.service.CircuitState
import events.dispatchEvent
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import kotlinx.datetime.Clock

class CircuitBreaker2 {
    /**
     * Both maps use the key from buildKey. Entries are created together, in addConfigFor or the
     * first time isServiceAlive sees the key.
     */
    private val configs: MutableMap<String, CircuitBreakerConfig> = mutableMapOf()
    private val serviceData: MutableMap<String, ServiceData> = mutableMapOf()

    /**
     * The coroutine Mutex is not reentrant, so private helpers that run while it is held must
     * never lock it again.
     */
    private val mutex = Mutex()

    private suspend fun lockIfUnlocked() {
        mutex.lock()
    }

    private fun releaseLock() {
        mutex.unlock()
    }

    /**
     * For example, ("orders", "create") gives "orders.create", while a null or empty method gives
     * just "orders".
     */
    private fun buildKey(service: String, method: String?): String {
        return if (method.isNullOrEmpty()) service else "$service.$method"
    }

    /**
     * Returns the text before the first dot, so "orders.create" gives "orders".
     */
    private fun getServiceName(key: String): String {
        return key.substringBefore(".")
    }

    /**
     * Adds configuration for a given service and optionally a method.
     */
    suspend fun addConfigFor(
        service: String,
        method: String?,
        config: CircuitBreakerConfig = CircuitBreakerConfig.Builder().build(),
    ) {
        val key = buildKey(service, method)
        // Registering an existing key again replaces its config and resets its state to a fresh
        // CLOSED entry, which discards recorded failures.
        lockIfUnlocked()

        configs[key] = config
        serviceData[key] = ServiceData(serviceState = CircuitState.CLOSED)

        releaseLock()
    }

    private fun shouldOpenCircuit(data: ServiceData, key: String): Boolean {
        return when (data.serviceState) {
            // The failure count covers all failures recorded since the list was last cleared; with
            // the default threshold of 5, the fifth failure opens the circuit.
            CircuitState.CLOSED -> data.failedRequests.size >= (configs[key]?.failureThreshold ?: 5)
            CircuitState.HALF_OPEN -> true //as soon as there is 1 error event in half open state - open again
            else -> false
        }
    }

    private fun isHalfOpen(data: ServiceData): Boolean {
        return data.serviceState == CircuitState.HALF_OPEN
    }

    private fun isOpenExpired(key: String): Boolean {
        // The stored timestamp is divided by 1000, so it is read as milliseconds and compared with
        // epoch seconds. For example, a stored 1_000_000 gives 1000 s, and at now = 1030 s the
        // default period of 30 is reached.
        return Clock.System.now().epochSeconds - (getOpenTimestamp(key) / 1000) >= (configs[key]?.periodOpenToHalfOpen ?: 30)
    }

    /**
     * Leaves only the newest element, so [a, b, c] becomes [c]; an empty list is left as it is.
     */
    private fun <T> keepLastFailure(failedRequests: ArrayList<T>) {
        if (failedRequests.isEmpty()) return

        val lastFailedRequest = failedRequests[failedRequests.lastIndex]
        failedRequests.clear()
        failedRequests.add(lastFailedRequest)
    }

    private fun getOpenTimestamp(key: String): Long {
        return serviceData[key]?.openStateTimestamp ?: 0L
    }

    private fun getFailureEvents(key: String): List<ErrorItem> {
        val failureItems = serviceData[key]?.failedRequests?.toList() ?: return emptyList()
        val errors = mutableListOf<ErrorItem>()

        // With an HTTP code, the location is "error" and the message is the error text. Without
        // one, the location is "error.code" and the message is errorCode as text, so errorCode 42
        // gives "42".
        failureItems.forEach { item ->
            val errorKey = if (item.httpErrorCode != null) "error" else "error.code"
            val errorMessage = if (item.httpErrorCode == null) {
                item.errorCode.orDefault("Unknown error").toString()
            } else {
                item.error.orDefault("Unknown error")
            }

            errors.add(
                ErrorItem(
                    serviceName = getServiceName(key),
                    location = errorKey,
                    message = errorMessage
                )
            )
        }
        return errors
    }

    /**
     * Adds an error event for a given service and method.
     */
    suspend fun addErrorEvent(
        service: String,
        method: String?,
        timestamp: Long,
        error: String?,
        errorCode: Int?,
        httpErrorCode: Int?,
    ) {
        val key = buildKey(service, method)
        lockIfUnlocked()

        // Events for a key that was never registered are dropped.
        val data = serviceData[key] ?: run {
            releaseLock()
            return
        }

        // Store failure
        data.succeededRequests.clear()

        // Any failure resets the HALF_OPEN success count to zero.
        data.failedRequests.add(
            FailedRequestInfo(timestamp, error, errorCode, httpErrorCode)
        )

        // Check if state transition is needed
        if (shouldOpenCircuit(data, key)) {
            Logger.debug("CircuitBreaker",
                "Transition for service $key: ${
                    if (isHalfOpen(data)) "HALF_OPEN" else "CLOSED"
                } -> OPEN"
            )

            // After a failed probe, only the newest failure remains, so the event and the fallback
            // both reflect that single error.
            if (isHalfOpen(data)) {
                keepLastFailure(data.failedRequests)
            }

            data.serviceState = CircuitState.OPEN
            data.openStateTimestamp = timestamp
            // Clearing the probe flag lets isServiceAlive admit a new probe after the next expiry.
            data.hasOngoingRequests = false

            dispatchEvent(
                CircuitBreakerEvent2.ThrottleEvent(
                    isOn = true,
                    microserviceName = service,
                    errors = getFailureEvents(key)
                )
            )
        }

        serviceData[key] = data

        releaseLock()
    }

    /**
     * Adds a success event for a given service and method; in HALF_OPEN it ends the probe, and
     * successThreshold successes close the circuit.
     */
    suspend fun addSuccessEvent(service: String, method: String?, timestamp: Long) {
        val key = buildKey(service, method)
        lockIfUnlocked()

        val data = serviceData[key]
        // Successes are counted only in HALF_OPEN; in other states they change nothing.
        if (data != null && isHalfOpen(data)) {
            data.succeededRequests.add(timestamp)
            data.hasOngoingRequests = false
            // With the default threshold of 5, five probe successes with no failure between them
            // close the circuit and clear the failure history.
            if (data.succeededRequests.size >= (configs[key]?.successThreshold ?: 5)) {
                data.serviceState = CircuitState.CLOSED
                data.failedRequests.clear()
                dispatchEvent(
                    CircuitBreakerEvent2.ThrottleEvent(isOn = false, microserviceName = service, errors = emptyList())
                )
            }
        }

        releaseLock()
    }

    /**
     * Checks if a service (or given service+method) is alive based on circuit state and other criteria.
     */
    suspend fun isServiceAlive(service: String, method: String?): ServiceAliveResponse {
        val key = buildKey(service, method)
        lockIfUnlocked()

        // A key with a disabled config always reports alive and leaves its state untouched.
        if (configs[key]?.enabled != true && configs.containsKey(key)) {
            releaseLock()
            return ServiceAliveResponse(isAlive = true, fallback = null)
        }

        // An unknown key is registered with default settings here, so later error events for it
        // are recorded.
        if (!configs.containsKey(key)) {
            configs[key] = CircuitBreakerConfig.Builder().build()
            serviceData[key] = ServiceData(serviceState = CircuitState.CLOSED)
        }

        // While a HALF_OPEN probe is in flight, every other caller is refused and gets the
        // fallback.
        if (serviceData[key]?.serviceState == CircuitState.HALF_OPEN
            && serviceData[key]?.hasOngoingRequests == true
        ) {
            releaseLock()
            return ServiceAliveResponse(isAlive = false, fallback = buildFallbackResult(key))
        }

        // If OPEN but the period has expired, move to HALF_OPEN
        if (serviceData[key]?.serviceState == CircuitState.OPEN && isOpenExpired(key)) {
            serviceData[key]?.serviceState = CircuitState.HALF_OPEN
            serviceData[key]?.openStateTimestamp = 0L
        }

        // If HALF_OPEN, flag that we have an ongoing request
        if (serviceData[key]?.serviceState == CircuitState.HALF_OPEN) {
            // The first caller in HALF_OPEN becomes the probe; addErrorEvent clears this flag when
            // it reopens the circuit, addSuccessEvent when the probe succeeds.
            serviceData[key]?.hasOngoingRequests = true
        }

        // If circuit isn't OPEN, service is considered up. Otherwise, we might retrieve fallback.
        val isAlive = (serviceData[key]?.serviceState != CircuitState.OPEN)
        // The fallback is only built when the circuit is OPEN.
        val fallbackResult = if (!isAlive) buildFallbackResult(key) else null

        releaseLock()
        return ServiceAliveResponse(isAlive = isAlive, fallback = fallbackResult)
    }

    /**
     * Builds a fallback result from the last failure recorded, or returns a default.
     */
    private fun buildFallbackResult(key: String): Pair<Int, String?> {
        val lastFailedRequest = serviceData[key]?.failedRequests?.lastOrNull()
        val defaultResult = Pair(200, null)

        return if (lastFailedRequest != null) {
            if (lastFailedRequest.httpErrorCode != null) {
                Pair(
                    lastFailedRequest.httpErrorCode,
                    if (lastFailedRequest.error != null) {
                        Json.encodeToString(ErrorResponse.serializer(), ErrorResponse(lastFailedRequest.error))
                    } else {
                        null
                    }
                )
            } else {
                Pair(200, lastFailedRequest.error)
            }
        } else {
            defaultResult
        }
    }

    private fun <T> T?.orDefault(defaultValue: T): T {
        return this ?: defaultValue
    }

    companion object {
        /**
         * Stays null until reset runs, so requireInstance throws before that.
         */
        private var _instance: CircuitBreaker2? = null

        fun requireInstance(): CircuitBreaker2 {
            return _instance ?: throw RuntimeException("CircuitBreaker was not initialized!")
        }

        fun reset() {
            // Replaces any existing instance, discarding all configs and state.
            _instance = CircuitBreaker2()
        }
    }
}
