package com.bd.android.shared.cloudguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cloud calls to a failing service are blocked, probed and let through again. */
@RunWith(RobolectricTestRunner.class)
public class CircuitBreakerTest {
    private static final String SERVICE = "connect/issues";
    private final Events events = new Events();

    public static class Events {
        final List<CircuitBreakerEvent> received = new ArrayList<>();

        @Subscribe
        public void onEvent(CircuitBreakerEvent event) {
            received.add(event);
        }
    }

    @Before
    public void setUp() {
        CircuitBreaker.init();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void failingServiceIsBlockedAfterFiveErrors() {
        CircuitBreaker breaker = CircuitBreaker.getInstance();
        long now = System.currentTimeMillis();

        assertTrue(breaker.isServiceAlive(SERVICE, "add").isServiceAlive());
        for (int i = 0; i < 4; i++) {
            breaker.addErrorEvent(SERVICE, "add", now, "Service Unavailable", null, 503);
        }
        assertTrue(breaker.isServiceAlive(SERVICE, "add").isServiceAlive());
        breaker.addErrorEvent(SERVICE, "add", now, "Service Unavailable", null, 503);

        IsServiceAliveResponse blocked = breaker.isServiceAlive(SERVICE, "add");
        assertFalse(blocked.isServiceAlive());
        assertEquals(Integer.valueOf(503), blocked.getLastResponse().getFirst());
        assertEquals("{\"error\":\"Service Unavailable\"}", blocked.getLastResponse().getSecond());
        // another method of the same service has its own circuit
        assertTrue(breaker.isServiceAlive(SERVICE, "remove").isServiceAlive());

        assertEquals(1, events.received.size());
        CircuitBreakerEvent opened = events.received.get(0);
        assertTrue(opened.getThrottling());
        assertEquals(SERVICE, opened.getService());
        assertEquals(5, opened.getErrors().size());
        assertEquals("{\"method\":\"add\",\"field\":\"error\",\"value\":\"Service Unavailable\"}",
                opened.getErrors().get(0).toString());
    }

    @Test
    public void openCircuitLetsOneProbeThroughAndClosesAfterEnoughSuccesses() {
        CircuitBreaker breaker = CircuitBreaker.getInstance();
        breaker.addConfigFor(SERVICE, "set", new CircuitBreakerConfig.Builder().successThreshold(2).build());
        long longAgo = System.currentTimeMillis() - 31_000;
        for (int i = 0; i < 5; i++) {
            breaker.addErrorEvent(SERVICE, "set", longAgo, null, 32004, null);
        }

        // the open period is over: one probe goes, the next caller gets the last error (no HTTP code: 200 + raw error)
        assertTrue(breaker.isServiceAlive(SERVICE, "set").isServiceAlive());
        IsServiceAliveResponse second = breaker.isServiceAlive(SERVICE, "set");
        assertFalse(second.isServiceAlive());
        assertEquals(Integer.valueOf(200), second.getLastResponse().getFirst());
        assertNull(second.getLastResponse().getSecond());

        breaker.addSuccessEvent(SERVICE, "set", System.currentTimeMillis());
        assertTrue(breaker.isServiceAlive(SERVICE, "set").isServiceAlive());
        breaker.addSuccessEvent(SERVICE, "set", System.currentTimeMillis());

        assertEquals(2, events.received.size());
        assertEquals("{\"method\":\"set\",\"field\":\"error.code\",\"value\":\"32004\"}",
                events.received.get(0).getErrors().get(0).toString());
        assertFalse(events.received.get(1).getThrottling());
        assertTrue(breaker.isServiceAlive(SERVICE, "set").isServiceAlive());
    }

    @Test
    public void failedProbeReopensAndDisabledConfigNeverBlocks() {
        CircuitBreaker breaker = CircuitBreaker.getInstance();
        long longAgo = System.currentTimeMillis() - 31_000;
        for (int i = 0; i < 5; i++) {
            breaker.isServiceAlive(SERVICE, "list");
            breaker.addErrorEvent(SERVICE, "list", longAgo, "down " + i, null, 500);
        }
        assertTrue(breaker.isServiceAlive(SERVICE, "list").isServiceAlive());
        breaker.addErrorEvent(SERVICE, "list", System.currentTimeMillis(), "still down", null, 502);

        IsServiceAliveResponse reopened = breaker.isServiceAlive(SERVICE, "list");
        assertFalse(reopened.isServiceAlive());
        assertEquals(Integer.valueOf(502), reopened.getLastResponse().getFirst());
        // the reopening event carries only the probe's failure
        assertEquals(1, events.received.get(1).getErrors().size());

        breaker.addConfigFor(SERVICE, null, new CircuitBreakerConfig.Builder().setEnabled(false).build());
        for (int i = 0; i < 10; i++) {
            breaker.addErrorEvent(SERVICE, "", System.currentTimeMillis(), "x", null, 500);
        }
        assertTrue(breaker.isServiceAlive(SERVICE, null).isServiceAlive());
    }
}
