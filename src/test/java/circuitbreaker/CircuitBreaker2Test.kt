package circuitbreaker

import cloudguardian.CircuitBreakerEvent2
import cloudguardian.ErrorItem
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The coroutine circuit breaker of the cloud service: five failures throttle a service method. */
@RunWith(RobolectricTestRunner::class)
class CircuitBreaker2Test {
    class Events {
        val received = mutableListOf<CircuitBreakerEvent2>()

        @Subscribe
        fun onEvent(event: CircuitBreakerEvent2) {
            received.add(event)
        }
    }

    @Test
    fun serviceIsThrottledAfterFiveErrorsAndAnswersWithTheLastError() = runBlocking {
        CircuitBreaker2.reset()
        val breaker = CircuitBreaker2.requireInstance()
        val events = Events()
        EventBus.getDefault().register(events)
        try {
            assertTrue(breaker.isServiceAlive("connect/scan", "check").isAlive)
            repeat(5) {
                breaker.addErrorEvent("connect/scan", "check", System.currentTimeMillis(), "Bad Gateway", null, 502)
            }

            val blocked = breaker.isServiceAlive("connect/scan", "check")
            assertFalse(blocked.isAlive)
            assertEquals(502 to "{\"error\":\"Bad Gateway\"}", blocked.fallback)

            val throttled = events.received.single() as CircuitBreakerEvent2.ThrottleEvent
            assertTrue(throttled.isOn)
            assertEquals("connect/scan", throttled.microserviceName)
            assertEquals(ErrorItem("connect/scan", "error", "Bad Gateway"), throttled.errors[0])

            // a service that never failed is alive, with no fallback
            val other = breaker.isServiceAlive("connect/push", null)
            assertTrue(other.isAlive)
            assertNull(other.fallback)
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }
}
