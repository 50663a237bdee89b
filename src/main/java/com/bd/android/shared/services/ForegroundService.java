/*
 * Bindable Service that counts, in a static field, how many instances are alive between onCreate
 * and onDestroy, and can put itself or another Service into the foreground with a notification.
 */
package com.bd.android.shared.services;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bd.android.shared.R;
import com.bd.android.shared.notifications.NotificationsUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class ForegroundService extends Service  {

    private final ServiceBinder<ForegroundService> mServiceBinder = new ServiceBinder<>();
    /**
     * Raised in onCreate and lowered in onDestroy, so getCountInstances reports instances created
     * but not yet destroyed.
     */
    private static int mCountForegroundServices = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        mServiceBinder.onBind(this);
        return mServiceBinder;
    }

    public static int getCountInstances() {
        return mCountForegroundServices;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCountForegroundServices++;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCountForegroundServices--;
    }

    /**
     * On Android O and later this starts the service named by the intent as a foreground service,
     * then puts this service into the foreground with the shared foreground-services notification;
     * below O it does nothing.
     */
    public void forceForeground(@Nullable Intent intent){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, intent);

            int notificationColorId = R.color.notification_icon_color;
            startForeground(9999, NotificationsUtils.getForegroundServicesNotification(this, notificationColorId).build());
        }
    }

    public static void forceForeground(@NonNull Service service, @NonNull NotificationCompat.Builder notificationBuilder, int foregroundServiceTypeFlag) throws SecurityException, ForegroundServiceStartNotAllowedException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q the type-aware overload is used, but below API level 34 the type is
                // passed as 0, so the caller's flag takes effect only from 34; both overloads use
                // notification id 9999.
                service.startForeground(9999, notificationBuilder.build(), (Build.VERSION.SDK_INT < 34) ? 0 : foregroundServiceTypeFlag);
            } else {
                service.startForeground(9999, notificationBuilder.build());
            }
        }
    }

}
