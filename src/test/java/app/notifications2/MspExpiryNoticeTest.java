package app.notifications2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bd.android.connect.subscriptions.EventReceiver;
import com.bd.android.connect.subscriptions.SubscriptionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import repository.SignedInApp;

/**
 * A subscription that a managed service provider (MSP) handed out and that has run out gets the
 * expiry notice when the subscription check hears of it; the user's own subscription running out,
 * or an MSP one still valid, gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class MspExpiryNoticeTest {
    private final List<Integer> heard = new CopyOnWriteArrayList<>();

    /** The periodic subscription check, as the scheduler's broadcast starts it; waits for its result. */
    private void periodicCheck(SignedInApp app) throws Exception {
        int before = heard.size();
        new EventReceiver().onReceive(app.context, new Intent("com.bd.connect.subscription.action.CHECK_SUBSCRIPTION"));
        SignedInApp.waitFor(() -> heard.size() > before);
    }

    @Test
    public void onlyAnMspSubscriptionThatRanOutGetsTheNotice() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
            SubscriptionManager.getInstance().addListener((status, appId) -> heard.add(status));
            long ended = System.currentTimeMillis() / 1000 - 60;

            // the user's own subscription ran out: the cloud now finds none
            SignedInApp.subscribed(true, new JSONObject().put("type", "end_user").put("end_date", ended).put("expiry", ended));
            periodicCheck(app);
            assertEquals(2002, (int) heard.get(heard.size() - 1));
            assertNull(shadowOf(notifications).getNotification(1000));

            // an MSP subscription with days left
            SignedInApp.subscribed(true, new JSONObject().put("type", "msp"));
            periodicCheck(app);
            assertEquals(2000, (int) heard.get(heard.size() - 1));
            assertNull(shadowOf(notifications).getNotification(1000));

            // the MSP subscription ran out
            SignedInApp.subscribed(true, new JSONObject().put("type", "msp").put("end_date", ended).put("expiry", ended));
            periodicCheck(app);
            Notification notice = shadowOf(notifications).getNotification(1000);
            assertEquals(app.context.getString(com.chilisecurity.security.R.string.msp_expired_notification),
                    shadowOf(notice).getContentText().toString());
        }
    }

    @Test
    public void theNoticesChannelIsCreatedWithHighImportance() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationChannelHelper.INSTANCE.createNotificationChannels(context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("HIGH_PRIORITY").getImportance());
    }
}
