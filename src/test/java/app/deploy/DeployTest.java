package app.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import app.ui.binding.FragmentDeployWhyBinding;
import android.content.SharedPreferences;

import androidx.lifecycle.Observer;

import androidx.test.core.app.ApplicationProvider;

import com.chilisecurity.security.R;
import com.lantavia.security.AppConfig;
import com.lantavia.security.reports.LoggedInApp;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.MainScreens;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.cloud.CloudStandIn;

/**
 * Deploy to another device: the share screen's view model asks the cloud for the account's install
 * link; sharing it opens the confirmation (which offers Central through the store) and ends the prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeployTest {
    private static final Observer<Object> WATCH = value -> { };

    @Test
    public void theShareScreenGetsTheAccountsInstallLink() throws Exception {
        LoggedInApp app = new LoggedInApp("ana@example.com");
        try {
            MainScreens screens = new MainScreens();
            DeployViewModel share = new DeployViewModel();
            share.getDeployLink().observeForever(WATCH::onChanged);
            share.getValidityHours().observeForever(WATCH::onChanged);
            share.resetState();
            // (the repository is process-wide: wait for this request's link)
            LoggedInApp.waitFor(() -> share.getDeployLink().getValue() != null && !share.getDeployLink().getValue().isEmpty());
            assertTrue(share.getDeployLink().getValue(),
                    share.getDeployLink().getValue().matches("https://localhost:\\d+/install/[0-9a-f]+\\?type=production"));
            assertEquals(48, (int) share.getValidityHours().getValue());

            // the link was shared: the confirmation opens and the deploy prompt is done
            share.setActionTaken(true);
            share.performAction();
            assertEquals("DEPLOY_CONFIRMATION", MainScreens.posted().getFirst());
            assertEquals(2, DeployRepository.INSTANCE.getDeployStatus());
            assertFalse(DeployRepository.INSTANCE.isDeployPromptDue());

            // the confirmation: Central is not installed, so it offers it; its banner opens the store through MainActivity
            Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.centralAppPackageName));
            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
            IntentFilter storePages = new IntentFilter(Intent.ACTION_VIEW);
            storePages.addCategory(Intent.CATEGORY_DEFAULT);
            storePages.addDataScheme("market");
            shadowOf(app.context.getPackageManager()).addActivityIfNotPresent(store);
            shadowOf(app.context.getPackageManager()).addIntentFilterForActivity(store, storePages);
            DeployConfirmationFragment confirmation = screens.shown("DEPLOY_CONFIRMATION");
            assertEquals(View.VISIBLE, confirmation.requireView().findViewById(R.id.deploy_open_central).getVisibility());
            assertEquals(View.GONE, confirmation.requireView().findViewById(R.id.deploy_gotit).getVisibility());
            confirmation.requireView().findViewById(R.id.central_promo_banner_small).performClick();
            Intent opened = shadowOf(screens.controller.get()).getNextStartedActivity();
            assertEquals(storePage.getData(), opened.getData());
        } finally {
            app.close();
        }
    }

    @Test
    public void withNoAccountTheLinkIsEmpty() throws Exception {
        CloudStandIn.start();
        try {
            DeployViewModel share = new DeployViewModel();
            share.getDeployLink().observeForever(WATCH::onChanged);
            share.getValidityHours().observeForever(WATCH::onChanged);
            share.resetState();
            LoggedInApp.waitFor(() -> Integer.valueOf(0).equals(share.getValidityHours().getValue()));
            assertEquals("", share.getDeployLink().getValue());
            assertEquals(0, (int) share.getValidityHours().getValue());
        } finally {
            CloudStandIn.stopRunning();
        }
    }

    @Test
    public void thePromptIsDueFiveDaysInThenTwentyDaysAfterTheReminder() {
        // the app's settings store (AppServices.getSettings)
        SharedPreferences settings = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        settings.edit().putLong("deploy_countdown_start", now - TimeUnit.DAYS.toMillis(4)).apply();
        assertFalse(DeployRepository.INSTANCE.isDeployPromptDue());
        settings.edit().putLong("deploy_countdown_start", now - TimeUnit.DAYS.toMillis(5) - 1000).apply();
        assertTrue(DeployRepository.INSTANCE.isDeployPromptDue());

        // "no thanks": reminded, due again 20 days later
        DeployRepository.INSTANCE.updateDeployState();
        assertEquals(1, DeployRepository.INSTANCE.getDeployStatus());
        assertFalse(DeployRepository.INSTANCE.isDeployPromptDue());
        settings.edit().putLong("deploy_reminder_time", now - TimeUnit.DAYS.toMillis(20) - 1000).apply();
        assertTrue(DeployRepository.INSTANCE.isDeployPromptDue());

        // a second "no thanks" ends it; with the reminder skipped the first one does
        DeployRepository.INSTANCE.updateDeployState();
        assertEquals(2, DeployRepository.INSTANCE.getDeployStatus());
        assertFalse(DeployRepository.INSTANCE.isDeployPromptDue());
        settings.edit().putInt("deploy_status", 0).putBoolean("deploy_skip_reminder", true).apply();
        DeployRepository.INSTANCE.updateDeployState();
        assertEquals(2, DeployRepository.INSTANCE.getDeployStatus());

        // switched off: never due
        settings.edit().putInt("deploy_status", 0).putBoolean("deploy_enabled", false).apply();
        assertFalse(DeployRepository.INSTANCE.isDeployPromptDue());
    }

    @Test
    public void theWhyScreenOpensFromMainActivity() {
        MainScreens screens = new MainScreens();
        ScreensRepository.getInstance().pushTag("DEPLOY_WHY", new Bundle());
        DeployWhyFragment why = screens.shown("DEPLOY_WHY");
        // no trial subscription (the cloud sells none): the third reason is the end user's
        TextView reason3 = ReflectionHelpers.<FragmentDeployWhyBinding>getField(why, "binding").deployWhyReason3;
        assertTrue(reason3.getText().toString().endsWith(why.getString(R.string.deploy_why_reason3_enduser)));
        why.requireView().findViewById(R.id.deploy_why_button).performClick();
        assertEquals("DEPLOY_SHARE_SCREEN", MainScreens.posted().getFirst());
    }
}
