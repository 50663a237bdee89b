/*
 * Tracks the health of each endpoint and blocks calls to it after repeated failures, with a config
 * map and a state map that share the same "service" or "service.method" key. Before a call,
 * callers ask allowRequest. Afterwards they report the outcome with recordCallAttempt on success
 * or recordFailure on failure. All four public instance methods are synchronized on the instance,
 * so state changes happen one at a time. A key goes from CLOSED to OPEN after enough failures. It
 * goes from OPEN to HALF_OPEN at the first allowRequest once the open period has passed. From
 * HALF_OPEN it goes to CLOSED after enough successes, or back to OPEN on a single failure. Opening
 * and closing each post a CircuitBreakerEvent on the default EventBus.
 */
package app.service;

import com.bd.android.shared.BDUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import org.joda.time.DateTime;
import kotlin.jvm.internal.Intrinsics;

public final class CircuitBreaker {
    /**
     * Process-wide instance. It stays null until createInstance, reset or setInstance gives it a
     * value, and requireInstance throws until then.
     */
    private static CircuitBreaker instance;
    public static final Companion Companion = new Companion(null);
    /**
     * Thresholds per key. A key with no entry here falls back to 5 failures, 5 successes and 30
     * seconds in the checks below.
     */
    private final ConcurrentHashMap<String, CircuitBreakerConfig> breakers = new ConcurrentHashMap<>();
    /**
     * Mutable state per key. Only configure and allowRequest create entries, and recordFailure
     * ignores any key without one.
     */
    private final ConcurrentHashMap<String, ServiceData> states = new ConcurrentHashMap<>();

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final void createInstance() {
            // Each call replaces the instance, dropping every config and state held by the
            // previous one.
            CircuitBreaker.setInstance(new CircuitBreaker());
        }

        public final CircuitBreaker requireInstance() {
            CircuitBreaker instance = CircuitBreaker.getInstance();
            if (instance != null) {
                return instance;
            }
            throw new RuntimeException("CircuitBreaker was not initialized!");
        }
    }

    public static final CircuitBreaker getInstance() {
        return instance;
    }

    public static final void setInstance(CircuitBreaker circuitBreaker) {
        instance = circuitBreaker;
    }

    public static final CircuitBreaker requireInstance() {
        return Companion.requireInstance();
    }

    /**
     * Same as createInstance, so callers still holding the old instance keep working on its
     * separate state.
     */
    public static final void reset() {
        Companion.createInstance();
    }

    /**
     * A null or empty method gives the bare service, so ("auth", "") and ("auth", null) share the
     * key "auth", while ("auth", "login") gives "auth.login".
     */
    private final String buildKey(String service, String method) {
        if (method == null || method.length() == 0) {
            return service;
        }
        return service + '.' + method;
    }

    /**
     * Failures without an HTTP code are labelled "error.code" and HTTP failures "error", matching
     * which value formatError picks.
     */
    private final String errorCodeKey(Integer httpErrorCode) {
        return httpErrorCode == null ? "error.code" : "error";
    }

    /**
     * Without an HTTP code, the numeric error code is shown as text, so 42 gives "42". With an
     * HTTP code, the error message is used. A missing value in either case becomes "Unknown
     * error".
     */
    private final String formatError(Integer httpErrorCode, String error, Integer errorCode) {
        return httpErrorCode == null ? String.valueOf(valueOrDefault(errorCode, "Unknown error")) : valueOrDefault(error, "Unknown error");
    }

    /**
     * Builds one JSON object per recorded failure for the open event, in the order the failures
     * were recorded. A key with no state gives an empty list.
     */
    private final List<JsonObject> buildErrorItems(String key) {
        List<FailedRequestInfo> failedRequests;
        ServiceData serviceData = this.states.get(key);
        if (serviceData == null) {
            failedRequests = null;
        } else {
            // Copies the list before the loop, so the loop iterates over a snapshot.
            failedRequests = CollectionsKt.toList(serviceData.getFailedRequests());
        }
        if (failedRequests == null) {
            return CollectionsKt.emptyList();
        }
        List<JsonObject> errorItems = new ArrayList<>();
        Gson gson = new Gson();
        for (FailedRequestInfo failedRequestInfo : failedRequests) {
            // getAsJsonObject throws IllegalStateException when the tree is not an object. Such an
            // item is skipped and the remaining ones are still added.
            try {
                JsonObject errorItem = gson.toJsonTree(new ErrorItem(getServiceName(key), errorCodeKey(failedRequestInfo.getHttpErrorCode()), formatError(failedRequestInfo.getHttpErrorCode(), failedRequestInfo.getError(), failedRequestInfo.getErrorCode()))).getAsJsonObject();
                Intrinsics.checkNotNullExpressionValue(errorItem, "gson.toJsonTree(\n       …           ).asJsonObject");
                errorItems.add(errorItem);
            } catch (IllegalStateException ignored) {
            }
        }
        return errorItems;
    }

    /**
     * Bit 4 of mask replaces the given config with one from a Builder whose mask 15 selects every
     * default: 5 failures, 5 successes, 30 seconds, enabled.
     */
    public static void configure$default(CircuitBreaker circuitBreaker, String service, String method, CircuitBreakerConfig config, int mask, Object marker) {
        circuitBreaker.configure(service, method, (mask & 4) != 0 ? new CircuitBreakerConfig.Builder(0, 0, 0, false, 15, null).build() : config);
    }

    /**
     * Compares the count of recorded successes against the success threshold. With the default
     * threshold of 5, four successes give false and the fifth gives true.
     */
    private final boolean isFailureThresholdReached(String key) {
        int size;
        ServiceData serviceData = this.states.get(key);
        if (serviceData == null) {
            size = 0;
        } else {
            size = serviceData.getSucceededRequests().size();
        }
        CircuitBreakerConfig circuitBreakerConfig = this.breakers.get(key);
        if (size >= (circuitBreakerConfig == null ? 5 : circuitBreakerConfig.getSuccessThreshold())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the text before the first dot, or the whole key when there is no dot. "auth.login"
     * gives "auth", and "auth" gives "auth".
     */
    private final String getMethodName(String key) {
        return kotlin.text.StringsKt.substringBefore(key, ".", key);
    }

    /**
     * Builds the (status, body) pair returned to denied callers, using only the latest failure. No
     * failures gives (200, null). An HTTP failure gives its code, with the message wrapped as
     * ErrorResponse JSON, or a null body when the message is null. A non-HTTP failure gives 200
     * with the raw message.
     */
    private final Pair<Integer, String> getErrorResponse(String key) {
        FailedRequestInfo failedRequestInfo;
        ServiceData serviceData = this.states.get(key);
        if (serviceData == null) {
            failedRequestInfo = null;
        } else {
            failedRequestInfo = CollectionsKt.lastOrNull(serviceData.getFailedRequests());
        }
        String errorJson = null;
        if (failedRequestInfo == null) {
            return new Pair<>(Integer.valueOf(200), null);
        }
        if (failedRequestInfo.getHttpErrorCode() != null) {
            if (failedRequestInfo.getError() != null) {
                errorJson = new Gson().toJson(new ErrorResponse(failedRequestInfo.getError()));
            }
            return new Pair<>(failedRequestInfo.getHttpErrorCode(), errorJson);
        }
        return new Pair<>(Integer.valueOf(200), failedRequestInfo.getError());
    }

    /**
     * Returns 0 when the key has no state, so isPeriodElapsed measures from the epoch and returns
     * true.
     */
    private final long getOpenTime(String key) {
        ServiceData serviceData = this.states.get(key);
        if (serviceData == null) {
            return 0;
        }
        return serviceData.getOpenStateTimestamp();
    }

    /**
     * Returns the text after the last dot, or the whole key when there is no dot, so "auth.login"
     * gives "login".
     */
    private final String getServiceName(String key) {
        return kotlin.text.StringsKt.substringAfterLast(key, ".", key);
    }

    private final boolean isHalfOpen(ServiceData serviceData) {
        if (serviceData.getServiceState() == CircuitState.HALF_OPEN) {
            return true;
        }
        return false;
    }

    /**
     * The open timestamp must be in epoch milliseconds to be compared with DateTime.now. Seconds
     * are truncated: opened at 1,000,000 with now at 1,029,999 gives 29 s, still short of the
     * default 30, while 1,030,000 gives 30 and returns true.
     */
    private final boolean isPeriodElapsed(String key) {
        long elapsed = DateTime.now().getMillis() - getOpenTime(key);
        CircuitBreakerConfig circuitBreakerConfig = this.breakers.get(key);
        if (TimeUnit.MILLISECONDS.toSeconds(elapsed) >= (circuitBreakerConfig == null ? 30 : circuitBreakerConfig.getPeriodOpenToHalfOpen())) {
            return true;
        }
        return false;
    }

    /**
     * Keeps only the newest element, so a reopen from HALF_OPEN reports just the failure that
     * caused it. An empty list is left as it is.
     */
    private final <T> void keepOnlyLast(ArrayList<T> arrayList) {
        if (arrayList.isEmpty()) {
            return;
        }
        T last = arrayList.get(arrayList.size() - 1);
        arrayList.clear();
        arrayList.add(last);
    }

    /**
     * In CLOSED, the circuit opens once the failure count reaches the threshold (default 5). In
     * HALF_OPEN, any failure opens it. In OPEN, this returns false.
     */
    private final boolean shouldOpen(ServiceData serviceData, String key) {
        if (serviceData.getServiceState() == CircuitState.CLOSED) {
            int size = serviceData.getFailedRequests().size();
            CircuitBreakerConfig circuitBreakerConfig = this.breakers.get(key);
            if (size >= (circuitBreakerConfig == null ? 5 : circuitBreakerConfig.getFailureThreshold())) {
                return true;
            }
        }
        return serviceData.getServiceState() == CircuitState.HALF_OPEN;
    }

    private final <T> T valueOrDefault(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Reconfiguring an existing key replaces its state with a fresh CLOSED entry, discarding its
     * failure and success history.
     */
    public final synchronized void configure(String service, String method, CircuitBreakerConfig config) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(config, "config");
        String key = buildKey(service, method);
        this.breakers.put(key, config);
        this.states.put(key, new ServiceData(CircuitState.CLOSED, 0L, null, null, false, 30, null));
    }

    /**
     * Records a success, which is ignored while CLOSED. In any other state, including OPEN, the
     * timestamp is added to the successes, the trial flag is cleared so allowRequest can admit the
     * next call, and the key closes once enough successes build up. A key with no state records
     * nothing.
     */
    public final synchronized void recordCallAttempt(String service, String method, long timestamp) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(method, "method");
        String key = buildKey(service, method);
        ServiceData serviceData = this.states.get(key);
        if ((serviceData == null ? null : serviceData.getServiceState()) == CircuitState.CLOSED) {
            return;
        }
        ServiceData succeededData = this.states.get(key);
        if (succeededData != null) {
            succeededData.getSucceededRequests().add(Long.valueOf(timestamp));
        }
        ServiceData ongoingData = this.states.get(key);
        if (ongoingData != null) {
            ongoingData.setHasOngoingRequests(false);
        }
        transitionToClosed(key);
    }

    /**
     * Records a failure and opens the circuit when shouldOpen agrees. Keys never set up by
     * configure or allowRequest are ignored.
     */
    public final synchronized void recordFailure(String service, String method, long timestamp, String error, Integer errorCode, Integer httpErrorCode) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(method, "method");
        String key = buildKey(service, method);
        ServiceData serviceData = this.states.get(key);
        if (serviceData == null) {
            return;
        }
        // Every failure clears the successes, so closing needs an unbroken run of successes. While
        // CLOSED, nothing here clears the failures, so the count toward opening is cumulative
        // until the key closes or is reconfigured.
        serviceData.getSucceededRequests().clear();
        serviceData.getFailedRequests().add(new FailedRequestInfo(timestamp, error, errorCode, httpErrorCode));
        if (shouldOpen(serviceData, key)) {
            BDUtils.logInfo("CircuitBreaker", "Transition for service " + key + ": " + (isHalfOpen(serviceData) ? "HALF_OPEN" : "CLOSED") + " -> OPEN");
            // This is checked before the state is set to OPEN below, because isHalfOpen reads the
            // current state.
            if (isHalfOpen(serviceData)) {
                keepOnlyLast(serviceData.getFailedRequests());
            }
            serviceData.setServiceState(CircuitState.OPEN);
            // The failure's own timestamp, not the clock, starts the open period that
            // isPeriodElapsed measures.
            serviceData.setOpenStateTimestamp(timestamp);
            serviceData.setHasOngoingRequests(false);
            // The event carries the service name alone, without the method, plus error items built
            // from the failures kept above.
            org.greenrobot.eventbus.EventBus.getDefault().post(new CircuitBreakerEvent(true, service, buildErrorItems(key)));
        }
        this.states.put(key, serviceData);
    }

    /**
     * Closes the key once the success count reaches the threshold, clearing the failures so the
     * next CLOSED period counts from zero. Successes stay in place until the next failure clears
     * them.
     */
    private final void transitionToClosed(String key) {
        if (isFailureThresholdReached(key)) {
            BDUtils.logInfo("CircuitBreaker", "Transition for service " + key + ": HALF_OPEN -> CLOSED");
            ServiceData serviceData = this.states.get(key);
            if (serviceData != null) {
                serviceData.setServiceState(CircuitState.CLOSED);
            }
            ServiceData failedData = this.states.get(key);
            if (failedData != null) {
                failedData.getFailedRequests().clear();
            }
            // Mask 4 leaves errors null. The name reported is the text before the first dot of the
            // key.
            org.greenrobot.eventbus.EventBus.getDefault().post(new CircuitBreakerEvent(false, getMethodName(key), null, 4, null));
        }
    }

    /**
     * Answers whether a call may go ahead. A disabled config always allows the call, and an
     * unknown key is first configured with defaults. With the defaults, five failures make the key
     * OPEN and calls are denied. Thirty seconds after the opening failure, the next call moves it
     * to HALF_OPEN and goes through as the only trial, and other calls are denied until that trial
     * is reported.
     */
    public final synchronized IsServiceAliveResponse allowRequest(String service, String method) {
        Pair<Integer, String> errorResponse;
        Intrinsics.checkNotNullParameter(service, "service");
        String key = buildKey(service, method);
        CircuitBreakerConfig circuitBreakerConfig = this.breakers.get(key);
        boolean alive = true;
        if (circuitBreakerConfig != null && !circuitBreakerConfig.isEnabled()) {
            return new IsServiceAliveResponse(true, null);
        }
        if (!this.breakers.containsKey(key)) {
            configure$default(this, service, method, null, 4, null);
        }
        ServiceData serviceData = this.states.get(key);
        CircuitState halfOpenState = CircuitState.HALF_OPEN;
        // Only one trial call runs at a time in HALF_OPEN, so a second caller is denied with the
        // last error.
        if ((serviceData == null ? null : serviceData.getServiceState()) == halfOpenState) {
            ServiceData ongoingData = this.states.get(key);
            if (ongoingData != null && ongoingData.getHasOngoingRequests()) {
                return new IsServiceAliveResponse(false, getErrorResponse(key));
            }
        }
        ServiceData openData = this.states.get(key);
        CircuitState serviceState = openData == null ? null : openData.getServiceState();
        CircuitState openState = CircuitState.OPEN;
        if ((serviceState == openState) && isPeriodElapsed(key)) {
            BDUtils.logInfo("CircuitBreaker", "Transition for service " + service + ": OPEN -> HALF_OPEN");
            ServiceData stateData = this.states.get(key);
            if (stateData != null) {
                stateData.setServiceState(halfOpenState);
            }
            ServiceData timestampData = this.states.get(key);
            if (timestampData != null) {
                // The timestamp is reset to 0 here, and a later failure in HALF_OPEN sets a new
                // one.
                timestampData.setOpenStateTimestamp(0L);
            }
        }
        ServiceData halfOpenData = this.states.get(key);
        // A caller admitted in HALF_OPEN, including one that just moved the key from OPEN, becomes
        // the trial. It blocks other callers until recordCallAttempt or recordFailure clears the
        // flag.
        if ((halfOpenData == null ? null : halfOpenData.getServiceState()) == halfOpenState) {
            ServiceData requestData = this.states.get(key);
            if (requestData != null) {
                requestData.setHasOngoingRequests(true);
            }
        }
        ServiceData currentData = this.states.get(key);
        // Only OPEN denies here. CLOSED and HALF_OPEN callers get alive true with no error pair.
        if ((currentData == null ? null : currentData.getServiceState()) == openState) {
            alive = false;
        }
        if (!alive) {
            errorResponse = getErrorResponse(key);
        } else {
            errorResponse = null;
        }
        return new IsServiceAliveResponse(alive, errorResponse);
    }
}
