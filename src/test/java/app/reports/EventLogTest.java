package app.reports;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.stats2.EventRecord;
import app.stats2.StatsDatabase;
import app.stats2.StatsLogger;

import com.chilisecurity.security.R;
import com.lantavia.security.reports.LoggedInApp;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.MainScreens;

import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reports' activity log (EventLogFragment, shown by MainActivity for its tag) lists the events
 * the app logged through StatsLogger, newest first; with none it shows its empty state; its back
 * goes to the reports screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private MainScreens screens;

    @Before
    public void start() {
        // the events database is a process-wide singleton an earlier test opened for its own application
        ReflectionHelpers.setStaticField(StatsDatabase.class, "instance", null);
        StatsLogger.init(ApplicationProvider.getApplicationContext());
        screens = new MainScreens();
    }

    private RecyclerView list(EventLogFragment screen) {
        return screen.requireView().findViewById(R.id.event_viewer_container);
    }

    @Test
    public void twoLoggedEventsAreListed() throws Exception {
        StatsLogger.addEvent(new EventRecord("3 apps scanned", "Dec 1, 2026, 10:00:00 AM", 1));
        StatsLogger.addEvent(new EventRecord("CafeGuest", "Dec 2, 2026, 9:30:00 AM", 5));

        // the reports screen opens the log as ReportsFragment does
        ScreensRepository.getInstance().pushTag(EventLogFragment.TAG, new Bundle());
        EventLogFragment screen = screens.shown(EventLogFragment.TAG);
        LoggedInApp.waitFor(() -> list(screen).getAdapter().getItemCount() == 2);
        RecyclerView list = list(screen);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.requireView().findViewById(R.id.activity_log_empty_group).getVisibility());
        // newest first; an unsecured Wi-Fi event names the network in the app's message
        assertEquals(screen.getString(R.string.stats_events_unsecured_wifi_connected, "CafeGuest"),
                ((TextView) list.getChildAt(0).findViewById(R.id.TextViewEventMessage)).getText().toString());
        assertEquals("3 apps scanned", ((TextView) list.getChildAt(1).findViewById(R.id.TextViewEventMessage)).getText().toString());
    }

    @Test
    public void withNoEventsTheEmptyStateShowsAndBackGoesToReports() throws Exception {
        StatsLogger.clearEvents();

        ScreensRepository.getInstance().pushTag(EventLogFragment.TAG, new Bundle());
        EventLogFragment screen = screens.shown(EventLogFragment.TAG);
        LoggedInApp.waitFor(() -> list(screen).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.activity_log_empty_group).getVisibility());
        assertEquals(0, list(screen).getAdapter().getItemCount());

        // back: the toolbar's back posts the reports screen
        Toolbar toolbar = screen.requireView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals("REPORTS", MainScreens.posted().getFirst());
    }
}
