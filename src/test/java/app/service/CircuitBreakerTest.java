package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud requester's circuit breaker: failures open a service method, successes after the probe close it. */
@RunWith(RobolectricTestRunner.class)
public class CircuitBreakerTest {
    public static class Events {
        final List<CircuitBreakerEvent> received = new ArrayList<>();

        @Subscribe
        public void onEvent(CircuitBreakerEvent event) {
            received.add(event);
        }
    }

    @Test
    public void failuresOpenTheCircuitAndSuccessesAfterTheProbeCloseIt() {
        CircuitBreaker.reset();
        CircuitBreaker breaker = CircuitBreaker.requireInstance();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            assertTrue(breaker.allowRequest("connect/subscription", "get").isServiceAlive());
            long longAgo = System.currentTimeMillis() - 31_000;
            for (int i = 0; i < 5; i++) {
                breaker.recordFailure("connect/subscription", "get", longAgo, "Service Unavailable", null, 503);
            }
            assertEquals(1, events.received.size());
            assertTrue(events.received.get(0).getThrottling());
            assertEquals("connect/subscription", events.received.get(0).getService());
            assertEquals(5, events.received.get(0).getErrors().size());

            // the open period is over: one probe goes, others get the last error
            assertTrue(breaker.allowRequest("connect/subscription", "get").isServiceAlive());
            IsServiceAliveResponse blocked = breaker.allowRequest("connect/subscription", "get");
            assertFalse(blocked.isServiceAlive());
            assertEquals(Integer.valueOf(503), blocked.getLastResponse().getFirst());
            assertEquals("{\"error\":\"Service Unavailable\"}", blocked.getLastResponse().getSecond());

            for (int i = 0; i < 5; i++) {
                breaker.recordCallAttempt("connect/subscription", "get", System.currentTimeMillis());
            }
            assertEquals(2, events.received.size());
            assertFalse(events.received.get(1).getThrottling());
            assertEquals("connect/subscription", events.received.get(1).getService());
            assertTrue(breaker.allowRequest("connect/subscription", "get").isServiceAlive());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
