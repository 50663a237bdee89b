package com.bd.android.shared.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.bd.android.shared.notifications.NotificationsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** A service built on ForegroundService goes foreground with the shared foreground-services notification. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    @Test
    public void serviceGoesForegroundWithTheSharedNotification() {
        int before = ForegroundService.getCountInstances();
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), ForegroundService.class);
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class, start).create();
        ForegroundService service = controller.get();
        assertEquals(before + 1, ForegroundService.getCountInstances());

        service.forceForeground(start);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(9999, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(NotificationsUtils.FOREGROUND_SERVICES_ID, notification.getChannelId());
        assertEquals("Lantavia Security", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your device is protected.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.VISIBILITY_SECRET, notification.visibility);
        assertEquals("GroupWithoutSummaryTrick", notification.getGroup());

        ServiceBinder<?> binder = (ServiceBinder<?>) controller.bind().get().onBind(start);
        assertSame(service, binder.getService());

        controller.destroy();
        assertEquals(before, ForegroundService.getCountInstances());
    }
}
