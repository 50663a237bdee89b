package com.bd.android.shared.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.bd.android.shared.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notifications are posted only when the app's notifications and their channel are on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsUtilsTest {
    private Context app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        manager = app.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE));
    }

    @Test
    public void notificationIsPostedOnAnEnabledChannel() {
        NotificationsUtils.showNotification(app, "alerts", 7, "Threat found", "Remove the app", R.drawable.icon_list,
                R.color.notification_icon_color, false, true, true, null, null);

        Notification posted = shadowOf(manager).getNotification(7);
        assertNotNull(posted);
        assertEquals("alerts", posted.getChannelId());
        assertEquals("Threat found", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Remove the app", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getColor(R.color.notification_icon_color), posted.color);
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertFalse((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(posted.contentIntent);
    }

    @Test
    public void nothingIsPostedOnAMutedChannelOrWithNotificationsOff() {
        NotificationsUtils.showProgressNotification(app, "muted", 8, "Scanning", "1 of 3", "33%", R.drawable.icon_list,
                0, true, null, 3, 1, false);
        assertNull(shadowOf(manager).getNotification(8));
        assertEquals(1, NotificationsUtils.numberOfChannelsDisabled(app));
        assertEquals(NotificationManager.IMPORTANCE_NONE, NotificationsUtils.getNotificationChannelImportance("muted", app));
        // an unknown channel counts as enabled
        assertTrue(NotificationsUtils.isNotificationChannelEnabled("unknown", app));

        shadowOf(manager).setNotificationsEnabled(false);
        NotificationsUtils.showNotification(app, "alerts", 9, "t", "x", R.drawable.icon_list, 0, false, true, false, null, null);
        assertNull(shadowOf(manager).getNotification(9));
        assertEquals(2, NotificationsUtils.numberOfChannelsDisabled(app));
    }
}
