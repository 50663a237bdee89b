package app.valdenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.CalendarContract;
import app.infected.dao.InfectedLink;
import app.infected.dao.MaliciousEventsDao;
import calendar.CalendarItem;
import calendar.CalendarType;
import calendar.EventItem;
import calendar.Statistics;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.EvroVioResponseError;
import com.lantavia.evrovio.sdk.core.Events;
import com.lantavia.evrovio.sdk.core.FeaturesManager;
import com.lantavia.evrovio.sdk.core.ServerError;
import com.lantavia.valdenor.sdk.background.CalendarChangesReceiver;
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION;
import com.lantavia.valdenor.sdk.commands.ValdeNorError;
import events.storage.EventStorage;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import repository.SignedInApp;
import standin.cloud.CloudStandIn;

/**
 * Calendar protection (ValdeNor): the module the SDK init starts, its commands run as the SDK runs
 * them once its sign-in and subscription checks pass, over the device's calendar (an in-memory
 * provider) and the cloud stand-in's link reputation.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarProtectionTest {
    private final BlockingQueue<Events> events = new LinkedBlockingQueue<>();
    private SignedInApp app;
    private Application context;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        CalendarProviderStandIn.reset();
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        // the SDK init (initializeAndroid) starts the calendar protection module through its provider
        app = new SignedInApp();
        context = app.context;
        cloud = app.cloud;
        cloud.markDangerous("prize-claim.test", "phishing");
        SignedInApp.observeEvents(events);
    }

    @After
    public void tearDown() throws Exception {
        FeaturesManager.INSTANCE.setCachedFeatures(Collections.emptySet());
        app.close();
    }

    @SuppressWarnings("rawtypes")
    private static EvroVioResponse run(Function<Function1, CALENDAR_PROTECTION> command) throws InterruptedException {
        return SignedInApp.run(command);
    }

    private static Object value(EvroVioResponse<?, ?> response) {
        assertTrue(String.valueOf(response), response instanceof EvroVioResponse.Success);
        return ((EvroVioResponse.Success<?>) response).getResponse();
    }

    private static Object featureError(EvroVioResponse<?, ?> response) {
        return ((EvroVioResponseError.Feature<?>) ((EvroVioResponse.Error<?>) response).getError()).getError();
    }

    @SuppressWarnings("unchecked")
    private Map<InfectedLink, List<Long>> dangerousEvents(long calendarId) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Map<InfectedLink, List<Long>> found = (Map<InfectedLink, List<Long>>) value(run(cb -> new CALENDAR_PROTECTION.CMD_LIST_DANGEROUS_EVENTS(calendarId, cb)));
            if (!found.isEmpty()) {
                return found;
            }
            Thread.sleep(25);
        }
        return Collections.emptyMap();
    }

    @Test
    public void eventsWithDangerousLinksAreFoundKeptAndDeleted() throws Exception {
        FeaturesManager.INSTANCE.setCachedFeatures(Set.of("calendar_protection"));
        CalendarProviderStandIn.addCalendar(3, "Work", "ana@example.com", "com.google");
        CalendarProviderStandIn.addEvent(31, 3, "Team sync", "Agenda: https://docs.example.com/agenda", "Room 4");
        CalendarProviderStandIn.addEvent(32, 3, "You won!", "Claim at https://prize-claim.test/now before Friday", null);

        assertEquals(List.of(CalendarType.CALENDAR), value(run(CALENDAR_PROTECTION.CMD_GET_MISSING_PERMISSIONS::new)));
        assertEquals(ValdeNorError.MissingCalendarPermission.INSTANCE, featureError(run(CALENDAR_PROTECTION.CMD_SCAN::new)));
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        assertEquals(Collections.emptyList(), value(run(CALENDAR_PROTECTION.CMD_GET_MISSING_PERMISSIONS::new)));

        assertEquals(Unit.INSTANCE, value(run(CALENDAR_PROTECTION.CMD_START::new)));
        assertEquals(true, value(run(CALENDAR_PROTECTION.CMD_GET_STATUS::new)));
        assertEquals(ValdeNorError.AlreadyStarted.INSTANCE, featureError(run(CALENDAR_PROTECTION.CMD_START::new)));
        List<?> calendars = (List<?>) value(run(CALENDAR_PROTECTION.CMD_LIST_ALL_CALENDARS::new));
        assertEquals(1, calendars.size());
        assertEquals("com.google", ((CalendarItem) calendars.get(0)).getAccountType());

        List<?> found = (List<?>) value(run(CALENDAR_PROTECTION.CMD_SCAN::new));
        assertEquals(1, found.size());
        EventItem dangerous = (EventItem) found.get(0);
        assertEquals(32, dangerous.getId());
        assertEquals(Map.of("https://prize-claim.test/now", "phishing"), dangerous.getMaliciousUrls());
        Events raised = events.poll(10, TimeUnit.SECONDS);
        assertTrue(raised instanceof CALENDAR_PROTECTION.EVT_ON_NEW_DANGEROUS_EVENTS);
        assertEquals(32, ((CALENDAR_PROTECTION.EVT_ON_NEW_DANGEROUS_EVENTS) raised).getDangerousEvents().get(0).getId());
        assertEquals(2, cloud.calls("lambada/android/calendar", "").size());
        assertEquals("CALENDAR", cloud.calls("lambada/android/calendar", "").get(0).params.getString("source"));

        Map<InfectedLink, List<Long>> kept = dangerousEvents(0L);
        assertEquals(1, kept.size());
        InfectedLink link = kept.keySet().iterator().next();
        assertEquals("https://prize-claim.test/now", link.getUrl());
        assertEquals("phishing", link.getType());
        assertEquals(List.of(32L), kept.get(link));
        assertEquals(List.of(32L), dangerousEvents(3L).get(link));
        // the scan stores its counts in the background
        Statistics statistics = (Statistics) value(run(CALENDAR_PROTECTION.CMD_GET_STATISTICS::new));
        for (int i = 0; i < 200 && statistics.getEventsScanned() == 0; i++) {
            Thread.sleep(25);
            statistics = (Statistics) value(run(CALENDAR_PROTECTION.CMD_GET_STATISTICS::new));
        }
        assertEquals(2, statistics.getEventsScanned());
        assertEquals(2, statistics.getLinksScanned());
        assertEquals(1, statistics.getActiveDangerousEvents());

        // a calendar change scans again: the kept event and the known clean link are not sent again
        new CalendarChangesReceiver().onReceive(context, new Intent(Intent.ACTION_PROVIDER_CHANGED));
        Thread.sleep(300);
        assertEquals(2, cloud.calls("lambada/android/calendar", "").size());

        assertEquals(Unit.INSTANCE, value(run(cb -> new CALENDAR_PROTECTION.CMD_DELETE_DANGEROUS_EVENT(32L, cb))));
        assertEquals(1, CalendarProviderStandIn.events.size());
        for (int i = 0; i < 200 && !((Map<?, ?>) value(run(cb -> new CALENDAR_PROTECTION.CMD_LIST_DANGEROUS_EVENTS(0L, cb)))).isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(Collections.emptyMap(), value(run(cb -> new CALENDAR_PROTECTION.CMD_LIST_DANGEROUS_EVENTS(0L, cb))));

        assertEquals(Unit.INSTANCE, value(run(cb -> new CALENDAR_PROTECTION.CMD_DELETE_CALENDAR(3L, cb))));
        assertEquals(0, CalendarProviderStandIn.calendars.size());
        assertEquals(ValdeNorError.CalendarNotFound.INSTANCE, featureError(run(cb -> new CALENDAR_PROTECTION.CMD_DELETE_CALENDAR(3L, cb))));

        assertEquals(Unit.INSTANCE, value(run(CALENDAR_PROTECTION.CMD_STOP::new)));
        assertEquals(false, value(run(CALENDAR_PROTECTION.CMD_GET_STATUS::new)));
        assertEquals(ValdeNorError.NotStarted.INSTANCE, featureError(run(CALENDAR_PROTECTION.CMD_STOP::new)));
    }

    @Test
    public void deletingOneEventKeepsTheLinkAnotherEventShares() throws Exception {
        FeaturesManager.INSTANCE.setCachedFeatures(Set.of("calendar_protection"));
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        String url = "https://prize-claim.test/shared";
        CalendarProviderStandIn.addEvent(51, 5, "You won!", "Claim at " + url, null);
        CalendarProviderStandIn.addEvent(52, 5, "Last chance", "Claim at " + url, null);
        // both kept as the scans of two app runs store them (one run checks a url only once)
        MaliciousEventsDao dao = EventStorage.INSTANCE.getDatabase().getEventDao();
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, done) -> dao.insertEventWithAllInfectedLinks(List.of(
                new EventItem(51, 5, "You won!", "Claim at " + url, null, Map.of(url, "phishing"), true, ""),
                new EventItem(52, 5, "Last chance", "Claim at " + url, null, Map.of(url, "phishing"), true, "")), done));
        Map<InfectedLink, List<Long>> kept = dangerousEvents(0L);
        InfectedLink link = kept.keySet().iterator().next();
        assertEquals(List.of(51L, 52L), kept.get(link));

        assertEquals(Unit.INSTANCE, value(run(cb -> new CALENDAR_PROTECTION.CMD_DELETE_DANGEROUS_EVENT(51L, cb))));
        for (int i = 0; i < 200 && kept.equals(value(run(cb -> new CALENDAR_PROTECTION.CMD_LIST_DANGEROUS_EVENTS(0L, cb)))); i++) {
            Thread.sleep(25);
        }
        assertEquals(Map.of(link, List.of(52L)), value(run(cb -> new CALENDAR_PROTECTION.CMD_LIST_DANGEROUS_EVENTS(0L, cb))));

        // deleting the last event that holds it drops the link
        assertEquals(Unit.INSTANCE, value(run(cb -> new CALENDAR_PROTECTION.CMD_DELETE_DANGEROUS_EVENT(52L, cb))));
        for (int i = 0; i < 200 && !((Map<?, ?>) value(run(cb -> new CALENDAR_PROTECTION.CMD_LIST_DANGEROUS_EVENTS(0L, cb)))).isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(Collections.emptyMap(), value(run(cb -> new CALENDAR_PROTECTION.CMD_LIST_DANGEROUS_EVENTS(0L, cb))));
    }

    @Test
    public void withoutTheSubscriptionFeatureNothingRuns() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarProviderStandIn.addEvent(41, 3, "You won!", "https://prize-claim.test/again", null);
        for (Function<Function1, CALENDAR_PROTECTION> command : List.<Function<Function1, CALENDAR_PROTECTION>>of(
                CALENDAR_PROTECTION.CMD_START::new, CALENDAR_PROTECTION.CMD_SCAN::new, CALENDAR_PROTECTION.CMD_GET_STATUS::new)) {
            EvroVioResponse<?, ?> refused = run(command);
            assertTrue(((EvroVioResponseError.Server) ((EvroVioResponse.Error<?>) refused).getError()).getError()
                    instanceof ServerError.NoSubscription);
        }
        assertEquals(0, cloud.calls("lambada/android/calendar", "").size());
    }
}
