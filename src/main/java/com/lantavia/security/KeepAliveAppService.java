package com.lantavia.security;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bd.android.shared.notifications.NotificationsUtils;
import com.chilisecurity.security.R;

/**
 * Keeps the app's process running in the foreground while the subscription is valid (started by
 * KeepAliveStartingWorker when the subscription check reports it, stopped when it is lost).
 */
public class KeepAliveAppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same foreground notification (id and look) the app's other foreground services show.
        startForeground(9999, NotificationsUtils.getForegroundServicesNotification(this, R.color.notification_icon_color).build());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
