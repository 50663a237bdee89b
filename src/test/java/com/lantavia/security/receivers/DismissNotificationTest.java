package com.lantavia.security.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.attrs.AppServices;
import app.campaign.CampaignDao;
import app.referral.ReferralNotifier;
import app.referral.model.Campaign;
import app.referral.model.ReferralOffer;

import com.lantavia.security.referral.data.source.local.ReferralDatabase;
import com.lantavia.security.reports.LoggedInApp;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Swiping away the "referral available" notification reaches DismissNotificationReceiver (which the
 * app registers at its start): the offered link's campaign becomes the dashboard's referral card.
 */
@RunWith(RobolectricTestRunner.class)
public class DismissNotificationTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void dismissingTheReferralNoticeKeepsTheOfferedCampaign() throws Exception {
        // a campaign with a link to give is stored
        CampaignDao referrals = ReferralDatabase.Companion.getInstance(app).getReferralDao();
        Thread store = new Thread(() -> {
            referrals.insertActiveCampaigns(Collections.singletonList(new Campaign("spring", 5, 5, 0, "1 month", "1 month")));
            referrals.insertActiveLinks(Collections.singletonList(new ReferralOffer("https://localhost/r/ab12", "spring", "ab12")));
        });
        store.start();
        store.join();
        LoggedInApp.waitFor(() -> AppServices.getReferral().getActiveOffer() != null);
        assertNull(AppServices.getSettings().getReferralCampaign());

        ReferralNotifier.INSTANCE.notifyAvailable(app, "ab12");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(1007);
        shown.deleteIntent.send();
        ShadowLooper.idleMainLooper();

        assertEquals("spring", AppServices.getSettings().getReferralCampaign());
    }
}
