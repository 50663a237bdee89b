/*
 * Decides per service, or per service.method key, whether calls may proceed, using CLOSED, OPEN
 * and HALF_OPEN circuit-breaker states. Callers ask isServiceAlive before a request and report the
 * outcome to addSuccessEvent or addErrorEvent. These update the ServiceData in serviceRegistry,
 * stored under the same key as its config in configRegistry. Enough failures open the circuit, a
 * cooldown admits one HALF_OPEN probe, and enough consecutive successes close it. All public
 * instance methods are synchronized, and open and close transitions are posted on the default
 * EventBus.
 */
package com.bd.android.shared.cloudguardian

import com.bd.android.shared.BDUtils
import com.google.gson.Gson
import org.joda.time.DateTime
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import java.net.HttpURLConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class CircuitBreaker {

   companion object {
      const val GENERIC_ERROR = "Unknown error"
      private var sInstance: CircuitBreaker? = null

      @JvmStatic
      fun getInstance(): CircuitBreaker {
         // init must run first; each init call replaces the instance and drops all registered
         // state.
         return sInstance ?: throw RuntimeException("CircuitBreaker was not initialized!")
      }

      @JvmStatic
      fun init() {
         sInstance = CircuitBreaker()
      }
   }

   private val configRegistry: ConcurrentHashMap<String, CircuitBreakerConfig> = ConcurrentHashMap()
   private val serviceRegistry: ConcurrentHashMap<String, ServiceData> = ConcurrentHashMap()

   @Synchronized
   fun isServiceAlive(service: String, method: String?): IsServiceAliveResponse {
      val key = getServiceKey(service, method)

      // A disabled config always lets the request through and skips all state tracking.
      if (configRegistry[key]?.enabled == false) {
         return IsServiceAliveResponse(true, null)
      }

      // Unknown keys get a default config and start CLOSED, so a first call never blocks.
      if (!configRegistry.containsKey(key)) {
         addConfigFor(service, method)
      }

      // Only one probe runs in HALF_OPEN: while it is outstanding, further calls are refused with
      // the last recorded failure.
      if (serviceRegistry[key]?.serviceState == CircuitBreakerState.HALF_OPEN
         && serviceRegistry[key]?.hasOngoingRequests == true
      ) {
         return IsServiceAliveResponse(false, getLastResponseFor(key))
      }

      // Once the open period has elapsed, the next caller moves the circuit to HALF_OPEN and
      // becomes the probe.
      if (serviceRegistry[key]?.serviceState == CircuitBreakerState.OPEN
         && isTimeToHalfOpenFor(key)
      ) {

         BDUtils.logDebugInfo(
            "CircuitBreaker", "Transition for service $service: OPEN -> HALF_OPEN"
         )
         serviceRegistry[key]?.serviceState = CircuitBreakerState.HALF_OPEN
         serviceRegistry[key]?.openStateTimestamp = 0L
      }

      if (serviceRegistry[key]?.serviceState == CircuitBreakerState.HALF_OPEN) {
         serviceRegistry[key]?.hasOngoingRequests = true
      }

      val mustBlockRequest = serviceRegistry[key]?.serviceState == CircuitBreakerState.OPEN

      val errorAndCode = if (mustBlockRequest) getLastResponseFor(key) else null

      return IsServiceAliveResponse(!mustBlockRequest, errorAndCode)
   }

   /**
    * Calling this again for an existing key replaces its config and resets its state to CLOSED,
    * discarding recorded requests.
    */
   @Synchronized
   fun addConfigFor(
      service: String, method: String?, config: CircuitBreakerConfig =
         CircuitBreakerConfig.Builder().build()
   ) {
      val key = getServiceKey(service, method)

      configRegistry[key] = config
      serviceRegistry[key] = ServiceData(CircuitBreakerState.CLOSED)
   }

   @Synchronized
   fun addSuccessEvent(service: String, method: String, timestamp: Long) {
      val key = getServiceKey(service, method)

      // Successes only matter while recovering; in CLOSED they are ignored.
      if (serviceRegistry[key]?.serviceState == CircuitBreakerState.CLOSED) {
         return
      }

      serviceRegistry[key]?.succeededRequests?.add(timestamp)
      serviceRegistry[key]?.hasOngoingRequests = false

      checkStateForService(key)
   }

   @Synchronized
   fun addErrorEvent(
      service: String,
      method: String,
      timestamp: Long,
      error: String? = null,
      errorCode: Int? = null,
      httpErrorCode: Int? = null
   ) {
      val key = getServiceKey(service, method)

      val serviceData = serviceRegistry[key] ?: return

      // Any failure resets the success streak, so closing needs successThreshold successes with no
      // failure between them.
      serviceData.succeededRequests.clear()
      serviceData.failedRequests.add(FailedRequestInfo(timestamp, error, errorCode, httpErrorCode))

      // In CLOSED, this opens once recorded failures reach failureThreshold, e.g. on the 5th with
      // the default; in HALF_OPEN, any failure reopens; in OPEN, failures are only appended.
      val mustOpenService = shouldOpenService(serviceData, key)

      if (mustOpenService) {
         BDUtils.logDebugInfo(
            "CircuitBreaker",
            "Transition for service $key: " + "${if (isInHalfOpen(serviceData)) "HALF_OPEN" else "CLOSED"} -> OPEN"
         )

         // After a failed probe only that failure is kept, so the event payload and the
         // blocked-call response describe it.
         if(isInHalfOpen(serviceData)) {
            serviceData.failedRequests.clearAllExceptLast()
         }

         serviceData.serviceState = CircuitBreakerState.OPEN
         serviceData.openStateTimestamp = timestamp
         serviceData.hasOngoingRequests = false

         val errorPayload = createErrorListFor(key)

         EventBus.getDefault().post(
            CircuitBreakerEvent(
               true, service, errorPayload
            )
         )

      }
      serviceRegistry[key] = serviceData
   }

   /**
    * Closes the circuit once enough successes have piled up, clearing failures so CLOSED counts
    * from zero, and posts a CircuitBreakerEvent with false and the service part of the key.
    */
   private fun checkStateForService(key: String) {
      if (!areEnoughSucceededRequests(key)) {
         return
      }

      BDUtils.logDebugInfo(
         "CircuitBreaker",
         "Transition for service $key: HALF_OPEN -> CLOSED"
      )

      serviceRegistry[key]?.serviceState = CircuitBreakerState.CLOSED
      serviceRegistry[key]?.failedRequests?.clear()

      EventBus.getDefault().post(
         CircuitBreakerEvent(
            false, getOnlyService(key)
         )
      )
   }

   // keeps only the most recent element
   private fun <T> ArrayList<T>.clearAllExceptLast() {
      if (isEmpty()) {
         return
      }
      val last = get(size - 1)
      clear()
      add(last)
   }

   private fun areEnoughSucceededRequests(key: String) =
      (serviceRegistry[key]?.succeededRequests?.size ?: 0) >= (configRegistry[key]?.successThreshold
         ?: 5)

   private fun isInHalfOpen(serviceData: ServiceData) =
      serviceData.serviceState == CircuitBreakerState.HALF_OPEN

   /**
    * Failures in CLOSED accumulate until the circuit next closes, so they need not be consecutive.
    */
   private fun shouldOpenService(serviceData: ServiceData, key: String) =
      (serviceData.serviceState == CircuitBreakerState.CLOSED && serviceData.failedRequests.size >= (configRegistry[key]?.failureThreshold
         ?: 5)) || serviceData.serviceState == CircuitBreakerState.HALF_OPEN

   private fun getOpenStateTimeStampFor(key: String) = serviceRegistry[key]?.openStateTimestamp ?: 0L

   private fun getServiceKey(service: String, method: String?): String {
      val key = if (method.isNullOrEmpty()) {
         service
      } else {
         "$service.$method"
      }

      return key
   }

   private fun getOnlyService(serviceMethod: String): String {
      return serviceMethod.substringBefore(".")
   }

   private fun getOnlyMethod(serviceMethod: String): String {
      return serviceMethod.substringAfterLast(".")
   }

   /**
    * Turns each recorded failure into an ErrorItem JSON object; items whose tree is not a JSON
    * object make asJsonObject throw IllegalStateException and are left out.
    */
   private fun createErrorListFor(key: String): List<JsonObject> {
      val failedRequests: List<FailedRequestInfo> = if (serviceRegistry.containsKey(key)) {
         serviceRegistry[key]?.failedRequests?.toList() ?: emptyList()
      } else return emptyList()

      val errorList: MutableList<JsonObject> = mutableListOf()
      val gson = Gson()

      failedRequests.forEach {
         try {
            val errorJson = gson.toJsonTree(
               ErrorItem(
                  getOnlyMethod(key), getFieldValue(it.httpErrorCode), getValueValue(
                     it.httpErrorCode, it.error, it.errorCode
                  )
               )
            )
               .asJsonObject
            errorList.add(errorJson)
         } catch (ex: IllegalStateException) {
            // just skip the error
         }
      }

      return errorList
   }

   /**
    * Without an HTTP code, the numeric errorCode is the value and getFieldValue names it
    * "error.code"; with one, the error text is the value under "error". E.g. errorCode 12 and no
    * HTTP code give "12"; HTTP 503 with a null error gives "Unknown error".
    */
   private fun getValueValue(
      httpErrorCode: Int?, error: String?, errorCode: Int?
   ): String {
      val valueValue = if (httpErrorCode == null) {
         getDefaultValue(errorCode, GENERIC_ERROR)
      } else {
         getDefaultValue(error, GENERIC_ERROR)
      }

      return valueValue.toString()
   }

   private fun getFieldValue(httpErrorCode: Int?): String {
      return if (httpErrorCode == null) {
         "error.code"
      } else "error"
   }

   /**
    * Builds the reply for blocked callers from the newest failure: HTTP 503 with "timeout" gives
    * 503 and that text as LastResponsePayload JSON; no HTTP code gives HTTP_OK and the raw text;
    * no entry or no failures gives HTTP_OK and null.
    */
   private fun getLastResponseFor(serviceMethod: String): Pair<Int, String?> {
      val failedRequests: List<FailedRequestInfo> = if (serviceRegistry.containsKey(serviceMethod)) {
         serviceRegistry[serviceMethod]?.failedRequests?.toList() ?: emptyList()
      } else return (HttpURLConnection.HTTP_OK to null)

      val (httpCode, errorMessage) = failedRequests.lastOrNull()?.let { failedReq ->
         failedReq.run {
            val httpCode = failedReq.httpErrorCode
            val errorForPayload = failedReq.error

            if (httpCode != null) {
               httpCode to (errorForPayload?.let {
                  Gson().toJson(LastResponsePayload(it))
               })
            } else HttpURLConnection.HTTP_OK to errorForPayload

         }
      } ?: (HttpURLConnection.HTTP_OK to null)

      return httpCode to errorMessage
   }

   /**
    * Timestamps from addErrorEvent are compared with DateTime.now() in milliseconds; toSeconds
    * truncates, so with the default 30 a circuit opened 29,999 ms ago counts as 29 seconds and
    * stays OPEN.
    */
   private fun isTimeToHalfOpenFor(key: String): Boolean {
      val diffInSeconds =
         TimeUnit.MILLISECONDS.toSeconds(DateTime.now().millis - getOpenStateTimeStampFor(key))

      return diffInSeconds >= (configRegistry[key]?.periodOpenToHalfOpen ?: 30)
   }

   private fun <T> getDefaultValue(someValue: T?, defaultValue: T): T {
      return someValue ?: defaultValue
   }
}
