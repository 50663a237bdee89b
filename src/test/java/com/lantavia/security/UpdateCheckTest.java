package com.lantavia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;

import com.chilisecurity.security.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The daily update check the app schedules at its start: when remote config names a newer
 * version, its broadcast announces it in a notification, not again within five days.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String CHECK = "com.lantavia.security.action.CHECK_UPDATE";
    private final Application app = ApplicationProvider.getApplicationContext();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void check() {
        // as the scheduler's worker broadcasts it to the app
        app.sendBroadcast(new Intent(CHECK).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewerVersionIsAnnouncedOnceInFiveDays() throws Exception {
        assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork(CHECK + ".periodic").get().isEmpty());

        // this build's version (1) is the latest: nothing to announce
        check();
        assertNull(shadowOf(notifications).getNotification(1001));

        FirebaseRemoteConfig.getInstance().publish("latest_version", "2");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        check();
        Notification shown = shadowOf(notifications).getNotification(1001);
        assertEquals(app.getString(R.string.notification_update_version),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notifications.cancelAll();
        check();
        assertNull(shadowOf(notifications).getNotification(1001));
    }
}
