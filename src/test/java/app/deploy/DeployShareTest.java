package app.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.chilisecurity.security.R;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.LoggedInApp;
import com.lantavia.security.reports.MainScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The deploy share screen (DEPLOY_SHARE_SCREEN in MainActivity) shares the install link the cloud
 * gives for the signed-in account through the share sheet; once an app is chosen there, the
 * confirmation opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeployShareTest {

    @Test
    public void theAccountsInstallLinkIsSharedAndThenConfirmed() throws Exception {
        LoggedInApp app = new LoggedInApp("ana@example.com");
        try {
            MainScreens screens = new MainScreens();
            ScreensRepository.getInstance().pushTag("DEPLOY_SHARE_SCREEN", new Bundle());
            DeployShareFragment screen = screens.shown("DEPLOY_SHARE_SCREEN");
            LoggedInApp.waitFor(() -> screen.getViewModel().getDeployLink().getValue() != null
                    && !screen.getViewModel().getDeployLink().getValue().isEmpty());
            String link = screen.getViewModel().getDeployLink().getValue();
            assertTrue(link, link.matches("https://localhost:\\d+/install/[0-9a-f]+\\?type=production"));

            screen.requireView().findViewById(R.id.deploy_share_button).performClick();
            Intent chooser = shadowOf(screens.controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));

            // the share sheet reports the app the user chose
            IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
            chosen.sendIntent(app.context, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                    new ComponentName("com.example.chat", "com.example.chat.Share")), null, null);
            ShadowLooper.idleMainLooper();
            assertEquals("DEPLOY_CONFIRMATION", MainScreens.posted().getFirst());
        } finally {
            app.close();
        }
    }
}
