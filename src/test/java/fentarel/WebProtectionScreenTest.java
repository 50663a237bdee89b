package fentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.chilisecurity.security.R;
import com.lantavia.evrovio.sdk.core.Events;
import com.lantavia.evrovio.sdk.core.FeaturesManager;
import com.lantavia.security.material.MainActivity;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.websecurity.WebProtectionInBrowsersTest;
import com.lantavia.websecurity.WebSecurity;
import com.lantavia.websecurity.WebSecurityStatus;
import com.lantavia.websecurity.commands.WEB_SECURITY;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import repository.SignedInApp;

/**
 * The web protection screen (WEB_PROTECTION) through MainActivity: it lists the supported
 * browsers; its switch asks for the accessibility service, and once the service is on, pages a
 * browser shows are checked and reported. Its accessibility issue dialog opens the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebProtectionInBrowsersTest.SystemNodeSearch.class)
public class WebProtectionScreenTest {

    @Test
    public void theSwitchTurnsOnWebProtectionInBrowsers() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            BlockingQueue<Events> events = new LinkedBlockingQueue<>();
            SignedInApp.observeEvents(events);
            app.cloud.markDangerous("malware.test", "malware");
            // the account's subscription with web protection, as the SDK caches it (only a test sets one)
            FeaturesManager.INSTANCE.setCachedFeatures(Set.of("security"));
            FentaRelFragment screen = open(app.activity(), null);

            List<String> listed = new ArrayList<>();
            ViewGroup browsers = (ViewGroup) ((ViewGroup) screen.requireView().findViewById(R.id.scrollContainer)).getChildAt(0);
            for (int i = 1; i < browsers.getChildCount(); i++) {
                listed.add(((TextView) browsers.getChildAt(i).findViewById(R.id.name)).getText().toString());
            }
            assertTrue(listed.toString(), listed.contains("Chrome"));

            assertEquals(app.context.getString(R.string.turn_on_text), text(screen.requireView(), R.id.btnSecondAction));
            screen.requireView().findViewById(R.id.btnSecondAction).performClick();
            dialog(screen).requireDialog().findViewById(R.id.btnPositive).performClick();
            ShadowActivity.IntentForResult settings = shadowOf(app.activity()).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());

            // the user turns the service on and comes back
            Settings.Secure.putString(app.context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    app.context.getPackageName() + "/" + BdAccessibilityService.class.getName());
            shadowOf(app.activity()).receiveResult(settings.intent, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper();
            assertTrue(FentaRelState.getInstance().isEnabled());
            assertEquals(app.context.getString(R.string.turn_off_text), text(screen.requireView(), R.id.btnSecondAction));

            WebProtectionInBrowsersTest.showPage(Robolectric.setupService(BdAccessibilityService.class), "malware.test/login");
            while (true) {
                Events event = events.poll(20, TimeUnit.SECONDS);
                assertNotNull("no page reported", event);
                if (event instanceof WEB_SECURITY.EVT_ON_URL_DETECTED) {
                    assertEquals("http://malware.test/login", ((WEB_SECURITY.EVT_ON_URL_DETECTED) event).getResult().sUrl);
                    assertTrue(((WEB_SECURITY.EVT_ON_URL_DETECTED) event).getResult().resultUrl.contains(WebSecurityStatus.URL_STATUS.URL_MALWARE));
                    break;
                }
            }
        }
    }

    @Test
    public void theAccessibilityIssueDialogOpensTheSettings() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            // web protection was on when the system turned the accessibility service off
            FeaturesManager.INSTANCE.setCachedFeatures(Set.of("security"));
            WebSecurity.getInstance().setWebSecurityStatus(true);
            Bundle fromNotification = new Bundle();
            fromNotification.putBoolean("FIX_ACCESSIILITY_ISSUE", true);
            FentaRelFragment screen = open(app.activity(), fromNotification);

            DialogFragment issue = dialog(screen);
            assertEquals(app.context.getString(R.string.accessibility_notification_title),
                    text(issue.requireDialog().getWindow().getDecorView(), R.id.dialog_title));
            issue.requireDialog().findViewById(R.id.btnPositive).performClick();
            Intent settings = shadowOf(app.activity()).getNextStartedActivityForResult().intent;
            assertTrue(settings.getAction(), Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS.equals(settings.getAction())
                    || Settings.ACTION_SETTINGS.equals(settings.getAction()));
        }
    }

    private static FentaRelFragment open(MainActivity activity, Bundle extras) {
        ScreensRepository.getInstance().navigateToFeature(R.id.navigation_websecurity, extras);
        ShadowLooper.idleMainLooper();
        return (FentaRelFragment) activity.getSupportFragmentManager().findFragmentByTag("WEB_PROTECTION");
    }

    private static DialogFragment dialog(FentaRelFragment screen) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager()
                .findFragmentByTag(AccessibilityIssueDialogFragment.class.getName());
        assertNotNull("no accessibility dialog", dialog);
        return dialog;
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
