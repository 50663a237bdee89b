/*
 * Static helpers for the app-lock SDK: build the tap-to-open foreground notification, check
 * usage-stats access, decide whether the evening prompt is due, adjust the stored
 * until-screen-lock state and post ResultEvent objects to the default EventBus. The settings-based
 * helpers go through AppLockSettings.requireInstance, so those settings must exist before they
 * run.
 */
package com.lantavia.applock.sdk;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import time.Clock;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.lantavia.applock.sdk.AppLockSettings.UntilScreenLockState;
import app.cloud.Hashing;
import app.lock2.AppLockUtils;

import org.greenrobot.eventbus.EventBus;
import com.chilisecurity.security.R;

public class AppLockHelper
{
	public static NotificationCompat.Builder buildForegroundNotification(Context context)
	{
		int color = 0;
		if (context.getResources().getBoolean(R.bool.is_colorize_notifications)) {
			color = R.color.notification_accent;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) intent.putExtra("source", "permanent_foreground_notification");
		int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

		// A fixed request code from one string makes every call target the same PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is only added from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			intentFlags |= PendingIntent.FLAG_IMMUTABLE;
		}

		// With no launch intent for the package, the notification gets no content intent.
		PendingIntent pendingIntent = intent == null ? null :
				PendingIntent.getActivity(
						context, Hashing.stringHash("permanent_foreground_notification"), intent, intentFlags);

		NotificationCompat.Builder foregroundNotification =
				AppLockUtils.buildForegroundServiceNotification(context);
		foregroundNotification.setContentIntent(pendingIntent);
		return foregroundNotification;
	}

	static boolean hasUsageStatsPermission(Context context)
	{
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

		if (appOps == null) return false;

		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
		// Any mode other than MODE_ALLOWED, MODE_DEFAULT included, counts as no access.
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	public static boolean isUsageAccessRequired()
	{
		// Always false after API 22. Before that, true only while the settings say usage stats
		// cannot be used.
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && !isUuslEnabled();
	}

	public static void postResult(ResultEvent.ResultCode result, int code, String msg)
	{
		ResultEvent event = new ResultEvent(result, code, msg);
		EventBus.getDefault().post(event);
	}

	public static boolean isNightWindowActive(Context context)
	{
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		AppLockSettings settings = AppLockSettings.requireInstance();

		// Example: at 21:30 the hour is 21, inside 20–23, but at 00:10 it is 0 and the result is
		// false. It is also false once the smart-unlock dialog time is today.
		return BDUtils.isTablet(context) && settings.isSmartWifiEnabled()
				&& currentHour >= 20
				&& currentHour <= 23
				&& !settings.isSameDay(settings.getSmartUnlockDialogTime(), Clock.now());
	}

	public static void markUuslToastShown()
	{
		AppLockSettings appLockSettings = AppLockSettings.requireInstance();

		// Only UUSL_ENABLED is changed; every other state stays as stored.
		UntilScreenLockState currentUuslState = UntilScreenLockState.valueOf(appLockSettings.getUnlockUntilScreenLockState());
		if (currentUuslState == UntilScreenLockState.UUSL_ENABLED) {
			appLockSettings.setUnlockUntilScreenLockState(UntilScreenLockState.UUSL_ENABLED_TOAST_NOT_SHOWN);
		}
	}

	static boolean isUuslEnabled()
	{
		return AppLockSettings.requireInstance().canUseUsageStats();
	}
}
