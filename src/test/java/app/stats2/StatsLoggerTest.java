package app.stats2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.LinkedList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reports database that BDApplication opens at start: stats and events are kept once each. */
@RunWith(RobolectricTestRunner.class)
public class StatsLoggerTest {

    @Test
    public void reportsFromTheStartAreStoredWithoutRepeats() throws Exception {
        // BDApplication.onCreate ran StatsLogger.init (countEvents answers -1 before it)
        StatsLogger.clearEvents();
        assertEquals(0, StatsLogger.countEvents(null, null));

        StatsLogger.reportPackage("com.example.app", "com.example.app");
        StatsLogger.reportPackage("com.example.app", "com.example.app");
        LinkedList<EventRecord> events = StatsLogger.getEvents();
        assertEquals(1, events.size());
        assertEquals("com.example.app", events.getFirst().data);
        assertEquals(EventRecord.PACKAGE_EVENT, events.getFirst().type);

        StatsLogger.addEvent(new EventRecord("scan", "now", 7));
        assertEquals(2, StatsLogger.countEvents(null, null));
        assertEquals(1, StatsLogger.countEvents("TYPE = ?", new String[]{"7"}));
        assertEquals("scan", StatsLogger.getEvents().getFirst().data);

        URL url = new URL("http://malware.example/a");
        assertFalse(StatsDatabase.getInstance().hasUrlStat(url));
        StatsLogger.reportUrl(url, 2);
        assertTrue(StatsDatabase.getInstance().hasUrlStat(url));

        StatsLogger.clearEvents();
        assertEquals(0, StatsLogger.countEvents(null, null));
        assertTrue(StatsLogger.isNotificationsEnabled(org.robolectric.RuntimeEnvironment.getApplication()));
    }
}
