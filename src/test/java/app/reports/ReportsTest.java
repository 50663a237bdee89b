package app.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.attrs.AppServices;

import com.chilisecurity.security.R;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.LoggedInApp;
import com.lantavia.security.reports.MainScreens;
import com.lantavia.security.reports.ReportsRepository;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The reports screen (REPORTS in MainActivity) shows the week's report the app generated: its
 * malware and web protection graphs and the Wi-Fi networks joined; dismissing its share card is
 * recorded by the card manager; its menu opens the activity log and back goes to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void theWeeksReportIsShownAndBackGoesToTheDashboard() throws Exception {
        // an open Wi-Fi network is joined during the week, then the week's report is generated
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("CafeGuest", "02:11:22:33:44:55", "[ESS]", -50, 2412)));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(101));
        }
        SharedPreferences week = app.getSharedPreferences("report.current_week", Context.MODE_PRIVATE);
        LoggedInApp.waitFor(() -> week.getStringSet("report.unsecured_networks", null) != null);
        ReportsRepository.get().onAlarm("com.lantavia.security.STATS_NOTIFICATION");
        SharedPreferences reports = app.getSharedPreferences("report.last_weeks", Context.MODE_PRIVATE);
        LoggedInApp.waitFor(() -> reports.contains("report.last_week"));

        MainScreens screens = new MainScreens();
        ScreensRepository.getInstance().pushTag("REPORTS", new Bundle());
        ReportsFragment screen = screens.shown("REPORTS");
        RecyclerView list = screen.requireView().findViewById(R.id.report_recyclerview);
        LoggedInApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);

        // malware and web protection graphs, app lock, networks, account privacy, footer
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(screen.getString(R.string.reports_malware_title),
                ((TextView) list.getChildAt(0).findViewById(R.id.reports_generic_card_title)).getText().toString());
        assertEquals(screen.getString(R.string.reports_total_detected, "0"),
                ((TextView) list.getChildAt(0).findViewById(R.id.reports_generic_card_total_detected)).getText().toString());
        assertEquals(screen.getString(R.string.reports_networks_total, 1),
                ((TextView) list.getChildAt(3).findViewById(R.id.reports_network_des)).getText().toString());
        assertEquals(screen.getString(R.string.reports_networks_unsecured, 1),
                ((TextView) list.getChildAt(3).findViewById(R.id.reports_network_unsecured)).getText().toString());

        // the footer's share card: "not now" is left to the card manager, and the reports stop offering it
        View footer = list.getChildAt(5);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.card_share_in_footer).getVisibility());
        footer.findViewById(R.id.btnDismiss).performClick();
        assertTrue(AppServices.getCardSettings().getBoolean("CARD_SHARE", false));
        assertEquals(app.getString(R.string.share_reminder_content), ShadowToast.getTextOfLatestToast());

        // the menu's activity log
        screen.requireView().<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu()
                .performIdentifierAction(R.id.activitylog, 0);
        assertEquals(EventLogFragment.TAG, MainScreens.posted().getFirst());
        assertTrue(screens.shown(EventLogFragment.TAG) instanceof EventLogFragment);

        // back from the reports goes to the dashboard
        ScreensRepository.getInstance().pushTag("REPORTS", new Bundle());
        screens.shown("REPORTS");
        screens.controller.get().onBackPressed();
        assertEquals("DASHBOARD", MainScreens.posted().getFirst());
    }
}
