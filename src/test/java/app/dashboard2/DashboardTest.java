package app.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.chilisecurity.security.R;
import com.lantavia.android.common.scanner.services.ScanBackgroundService;
import com.lantavia.scanner.ScanTestSupport;
import com.lantavia.scanner.Scanner;
import com.lantavia.security.material.MainActivity;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.MainScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.attrs.AppServices;
import app.promo.NewsletterOffDialog;
import fentarel.FentaRelFragment;
import repository.SignedInApp;

/**
 * The dashboard as MainActivity shows it at start for a signed-in account without a subscription:
 * the device's protection state in its header, the cards the card rules chose; a card opens its
 * feature's screen and back returns; a scan started from its card reports its end there.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private SignedInApp app;
    private MainScreens screens;

    @Before
    public void setUp() throws Exception {
        ScanTestSupport.bindScanServices();
        ScanTestSupport.resetProcessState();
        ScanTestSupport.installPackage("com.example.clean", ScanTestSupport.makeApk("clean.apk", "clean classes"));
        app = new SignedInApp();
        // the app started again with the account signed in
        screens = new MainScreens();
        settle();
    }

    @After
    public void tearDown() throws Exception {
        screens.controller.destroy();
        app.close();
        if (Scanner.isInitialized()) {
            Scanner.getInstance().dispose(true);
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private MainActivity activity() {
        return screens.controller.get();
    }

    private FragmentManager cards() {
        Fragment dashboard = activity().getSupportFragmentManager().findFragmentByTag("DASHBOARD");
        return dashboard.getChildFragmentManager().findFragmentByTag("dashboard_scrollable").getChildFragmentManager();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theDashboardShowsTheProtectionStateAndTheChosenCards() {
        Fragment dashboard = activity().getSupportFragmentManager().findFragmentByTag("DASHBOARD");
        // web protection is off and nothing was scanned yet: the device is at risk
        assertTrue(shows(dashboard.requireView(), activity().getString(R.string.device_state_title_unsafe)));
        for (String card : new String[]{"CARD_ISSUES_MS", "CARD_ISSUES_WP", "CARD_AUTOPILOT_WP", "CARD_AUTOPILOT_AP_ADD_ACCOUNT"}) {
            assertNotNull(card, cards().findFragmentByTag(card).getView());
        }
        assertTrue(shows(cards().findFragmentByTag("CARD_ISSUES_WP").requireView(),
                activity().getString(R.string.issue_card_web_title)));
    }

    @Test
    public void aCardOpensItsFeatureAndBackReturnsToTheDashboard() throws Exception {
        ViewGroup card = (ViewGroup) ((ViewGroup) cards().findFragmentByTag("CARD_AUTOPILOT_WP").requireView()).getChildAt(0);
        card.getChildAt(5).performClick();
        settle();
        Fragment shown = activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof FentaRelFragment);

        activity().onBackPressed();
        settle();
        assertEquals("DASHBOARD", MainScreens.posted().getFirst());
        assertEquals("DASHBOARD", activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag());
        assertFalse(activity().isFinishing());
    }

    @Test
    public void aScanStartedFromTheDashboardReportsThere() throws Exception {
        View scanCard = cards().findFragmentByTag("CARD_ISSUES_MS").requireView();
        TextView scanNow = findText(scanCard, activity().getString(R.string.issue_card_scanner_action));
        scanNow.performClick();
        Intent start = SignedInApp.startedService(activity(), ScanBackgroundService.class);
        assertEquals("scanning", start.getAction());
        Robolectric.buildService(ScanBackgroundService.class, start).create().startCommand(0, 1);

        // the clean scan turns real-time protection on: the scanner's issue is gone from the cards
        // (its result is shown once the scan lasted long enough for the scan animation)
        for (int i = 0; i < 200 && cards().findFragmentByTag("CARD_ISSUES_MS") != null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertNull(cards().findFragmentByTag("CARD_ISSUES_MS"));
        assertNotNull(cards().findFragmentByTag("CARD_ISSUES_WP"));
    }

    @Test
    public void aScanThatFindsMalwarePutsUpTheMalwareCard() throws Exception {
        java.io.File flagged = ScanTestSupport.makeApk("flagged.apk", "flagged classes");
        ScanTestSupport.installPackage("com.example.flagged", flagged);
        ScanTestSupport.flag(flagged, "Test.Malware.Flagged");
        findText(cards().findFragmentByTag("CARD_ISSUES_MS").requireView(), activity().getString(R.string.issue_card_scanner_action)).performClick();
        Robolectric.buildService(ScanBackgroundService.class, SignedInApp.startedService(activity(), ScanBackgroundService.class))
                .create().startCommand(0, 1);

        java.util.List<String> ids = AppServices.getCardManager().getCardsLiveData().getValue();
        for (int i = 0; i < 200 && !ids.contains("CARD_MALWARE_SCANNER"); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            ids = AppServices.getCardManager().getCardsLiveData().getValue();
        }
        // the malware found is the scanner's card now (a scan that ran turned real-time protection on)
        assertTrue(ids.toString(), ids.contains("CARD_MALWARE_SCANNER"));
    }

    @Test
    public void theNewsletterNoticeOpensOverTheDashboard() throws Exception {
        ScreensRepository.getInstance().navigateToTag("NEWSLETTER_OFF");
        settle();
        Fragment notice = activity().getSupportFragmentManager().findFragmentById(R.id.fullscreen_container);
        assertTrue(notice instanceof NewsletterOffDialog);
        notice.requireView().findViewById(R.id.newsletter_off_upsell_close_button).performClick();
        settle();
        assertNull(activity().getSupportFragmentManager().findFragmentById(R.id.fullscreen_container));
        assertEquals("DASHBOARD", activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag());

        // its offer opens the Security upsell over the app
        ScreensRepository.getInstance().navigateToTag("NEWSLETTER_OFF");
        settle();
        activity().getSupportFragmentManager().findFragmentById(R.id.fullscreen_container).requireView()
                .findViewById(R.id.newsletter_off_upsell_button).performClick();
        settle();
        Fragment upsell = activity().getSupportFragmentManager().findFragmentByTag(dialog.ActivityDialog.TAG);
        assertTrue(upsell.getChildFragmentManager().getFragments().get(0) instanceof app.upsell2.UpsellFragment);
    }

    @Test
    public void theUpsellOverTheAppIsStillShownAfterTheDeviceIsRotated() throws Exception {
        ScreensRepository.getInstance().navigateToTag("NEWSLETTER_OFF");
        settle();
        activity().getSupportFragmentManager().findFragmentById(R.id.fullscreen_container).requireView()
                .findViewById(R.id.newsletter_off_upsell_button).performClick();
        settle();

        // the activity is recreated with the upsell showing
        screens.controller.recreate();
        settle();
        Fragment upsell = activity().getSupportFragmentManager().findFragmentByTag(dialog.ActivityDialog.TAG);
        Fragment screen = upsell.getChildFragmentManager().getFragments().get(0);
        assertTrue(screen instanceof app.upsell2.UpsellFragment);
        assertEquals(upsell.requireView(), screen.requireView().getParent());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
