/*
 * Static helpers for the app-lock feature: usage-stats checks, building the foreground-service
 * notification that opens the app, dispatching unlock events, setting LockOverlay's debug flag,
 * and deciding when to show the smart Wi-Fi prompt. Several of them read
 * AppLockPreferences.getInstance(), so an instance must already exist.
 */
package app.lock2;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.cloud.Hashing;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.notifications.NotificationsUtils;
import com.lantavia.applock.sdk.commands.APP_LOCK;
import com.lantavia.applock.sdk.commands.UnlockType;
import com.lantavia.applock.sdk.internal.ui.LockOverlay;
import com.lantavia.evrovio.sdk.core.PhotoDetails;

import java.util.Calendar;

import app.events2.EventDispatcher;
import app.res.ids.BoolResources;
import app.res.ids.ColorResources;
import time.Clock;
import androidx.core.app.NotificationCompat;

public class AppLockUtils {
    /**
     * Returns the answer cached in preferences instead of resolving the settings activity each
     * time.
     */
    static boolean canUseUsageStatsStatic() {
        return AppLockPreferences.getInstance().canUseUsageStats();
    }

    /**
     * The accent color is applied only when the enableModernDesign resource is true; otherwise 0
     * is passed. The request code is a hash of a fixed string, so FLAG_UPDATE_CURRENT reuses and
     * updates the same PendingIntent on each build. Without a launch intent, the content intent is
     * null.
     */
    public static NotificationCompat.Builder buildForegroundServiceNotification(Context context) {
        boolean enableModernDesign = false;
        if (context.getResources().getBoolean(BoolResources.enableModernDesign)) {
            enableModernDesign = true;
        }
        final int resColor = enableModernDesign ? ColorResources.notificationColor : 0;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) launchIntent.putExtra("source", "permanent_foreground_notification");

        PendingIntent pi = launchIntent == null ? null : PendingIntent.getActivity(context, 
                Hashing.stringHash("permanent_foreground_notification"),
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder =
                NotificationsUtils.getForegroundServicesNotification(context, resColor);
        builder.setContentIntent(pi);
        return builder;
    }

    /**
     * Checks the usage-stats app op for this app's own uid; only MODE_ALLOWED counts, so
     * MODE_DEFAULT returns false.
     */
    static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    public static void postAppUnlockEvent(String packName, boolean automatic,
                                          PhotoDetails photoDetails, UnlockType unlockType) {
        // A null package name dispatches nothing.
        if (packName != null) {
            EventDispatcher.INSTANCE.dispatch(new APP_LOCK.EVT_APP_UNLOCK(
                    packName, automatic, photoDetails, unlockType)
            );
        }
    }

    public static void setDialogShowing(boolean isShowing, String reason) {
        BDUtils.logDebugDebug("AppLock-Utils", "setting 'isShowing' -> " + isShowing + ". Set was made in -> " + reason);
        LockOverlay.debugFlag = isShowing;
    }

    /**
     * All four conditions must hold: internet over Wi-Fi, smart Wi-Fi enabled, a local hour of 20
     * or later, and the prompt not yet recorded today. For example, 21:00 with the last prompt
     * yesterday gives true, while 19:59 gives false.
     */
    public static boolean shouldShowSmartWifiPrompt(Context context) {
        Calendar prompWindowStart = Calendar.getInstance();
        int currentHour = prompWindowStart.get(Calendar.HOUR_OF_DAY);

        AppLockPreferences prefs = AppLockPreferences.getInstance();

        return SharedUtils.isInternetOnThroughWIFI(context) &&
                prefs.isSmartWifiEnabled() && currentHour >= 20 &&
                !prefs.isSameDay(prefs.getSmartUnlockDialogTime(), Clock.now());
    }
}
