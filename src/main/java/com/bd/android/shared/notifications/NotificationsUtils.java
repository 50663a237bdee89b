package com.bd.android.shared.notifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.R;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Notification helpers. Every show method first checks isNotificationChannelEnabled and, when it
 * is false, only logs and posts nothing.
 */
public final class NotificationsUtils {

	private static final String GROUP_FOREGROUND_TRICK = "GroupWithoutSummaryTrick";
	public static final String TAG = NotificationsUtils.class.getSimpleName();
	public static final String FOREGROUND_SERVICES_ID = "FGND_SERVICES";

	/**
	 * Shared builder for the show methods. Despite its name, largeIcon is a color resource; 0 or
	 * IS_NOTIF_COLORIZED false leaves the notification uncolored.
	 */
	private static NotificationCompat.Builder getBuilder(Context context, String channelId, String title,
														 String text, int icon, int largeIcon, boolean ongoing,
														 boolean isAutoCancel, boolean alert,
														 PendingIntent intent, PendingIntent deleteIntent) {
		NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId);
		// content text, title, big text style, small icon and flags
		b.setContentText(text)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setSmallIcon(icon)
				.setOngoing(ongoing)
				.setAutoCancel(isAutoCancel);

		// colorize with the given color resource
		if (largeIcon != 0 && context.getResources().getBoolean(R.bool.IS_NOTIF_COLORIZED))
			b.setColor(ContextCompat.getColor(context, largeIcon));

		// A content intent is always set; without one an empty Intent with request code 0 is used.
		// FLAG_IMMUTABLE is required when targeting Android 12 and later.
		if (intent != null) {
			b.setContentIntent(intent);
		} else {
			b.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(),
					PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE));
		}

		if (deleteIntent != null) {
			b.setDeleteIntent(deleteIntent);
		}

		if (alert) {
			b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			b.setPriority(NotificationCompat.PRIORITY_HIGH);
		}

		return b;
	}
/**
 * This method created and returns a notification builder to be used somewhere else. (ex: foreground services and service notification)
 * @param context
 * @param largeIcon - color resource for the notification, set 0 if you don't want it colorized
 */
	@NonNull
	public static NotificationCompat.Builder getForegroundServicesNotification(Context context, int largeIcon) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, FOREGROUND_SERVICES_ID);
		String text = context.getString(R.string.notification_fg_service_content);

		// getLaunchIntentForPackage returns null when the package has no launcher activity.
		// CLEAR_TOP with SINGLE_TOP reuses a running launcher activity instead of stacking a new
		// one.
		Intent offIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (offIntent != null) {
			offIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		PendingIntent contentIntent = offIntent == null ? null : PendingIntent.getActivity(context, 0,
				offIntent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);


		// The title resource must contain the literal placeholders {company_name} and {app_name};
		// each occurrence is replaced.
		String notifTitle = context.getString(R.string.notification_fg_service_title)
				.replace("{company_name}", context.getString(R.string.company_name))
				.replace("{app_name}", context.getString(R.string.app_name));

		notificationBuilder.setOngoing(true)
				.setContentTitle(notifTitle)
				.setContentText(text)
				.setVisibility(NotificationCompat.VISIBILITY_SECRET)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setSmallIcon(R.drawable.notification_app_logo)
				.setShowWhen(false)
				.setContentIntent(contentIntent);

		// The group name is used only here, and no summary notification for it is built in this
		// class.
		notificationBuilder.setGroup(GROUP_FOREGROUND_TRICK);
		notificationBuilder.setGroupAlertBehavior(1);

		if (largeIcon != 0 && context.getResources().getBoolean(R.bool.IS_NOTIF_COLORIZED))
            notificationBuilder.setColor(ContextCompat.getColor(context, largeIcon));

        return notificationBuilder;
    }

	/**
	 * Returns the importance of the channel with this id. Below Android 8.0 or when no channel
	 * matches, returns -1000, the value of NotificationManager.IMPORTANCE_UNSPECIFIED.
	 */
	public static int getNotificationChannelImportance(String notificationId, final Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			for (NotificationChannel channel : NotificationManagerCompat.from(context).getNotificationChannels()) {
				if (channel != null && channel.getId().equals(notificationId)) {
					return channel.getImportance();
				}
			}
		}
		return NotificationManager.IMPORTANCE_UNSPECIFIED; //something below 0
	}

	public static boolean hasNotificationsEnabled(Context context) {
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		return notificationManager.areNotificationsEnabled();
	}

	/**
	 * A channel id not found on Android 8.0 or later counts as enabled; below 8.0 only the
	 * app-wide setting matters.
	 */
	public static boolean isNotificationChannelEnabled(String channelId, Context context) {
		//false if user disabled notifications
		if (!hasNotificationsEnabled(context))
			return false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			for (NotificationChannel channel : NotificationManagerCompat.from(context).getNotificationChannels()) {
				if (channel != null && channel.getId().equals(channelId)) {
					return channel.getImportance() != NotificationManager.IMPORTANCE_NONE ? true : false;
				}
			}
		}
		//includes versions < Android 8.0
		return true;
	}

	public static boolean isNotificationPermissionGranted(Context context) {
		return ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0;
	}

	/**
	 * Each channel is rechecked through isNotificationChannelEnabled, which rescans the list, so
	 * cost grows with the square of the channel count. With app notifications off, every channel
	 * counts as disabled; below Android 8.0 the result is 0.
	 */
	public static int numberOfChannelsDisabled(Context context) {
		int disabledChannelsCount = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			for (NotificationChannel channel : NotificationManagerCompat.from(context).getNotificationChannels()) {
				if (channel != null && !isNotificationChannelEnabled(channel.getId(), context)) {
					disabledChannelsCount++;
				}
			}
		}

		return disabledChannelsCount;
	}

	/**
	 * Requests the notification permission if it is not granted yet
	 * @return true if the permission was not granted and the request was made
	 */
	public static boolean requestNotificationPermission(Activity activity, final int requestCode) {
		if (!isNotificationPermissionGranted(activity)) {
			ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, requestCode);

			return true;
		}
		return false;
	}

	/**
	 * @param context Application context
	 * @param notificationId Notification ID
	 * @param title Title for notification
	 * @param text Text for the content
	 * @param smallIcon Resource to use for small icon
	 * @param largeIcon Color resource to colorize the notification, 0 for none
	 * @param ongoing True to have an ongoing notification, otherwise false
	 * @param isAutoCancel
	 * @param alert True to set the notification as high priority, otherwise false
	 * @param contentIntent Content intent
	 * @param deleteIntent Delete intent
	 */
	@SuppressLint("MissingPermission")
	public static void showNotification(Context context, String channelId, int notificationId, String title, String text, int smallIcon,
										int largeIcon, boolean ongoing, boolean isAutoCancel, boolean alert, PendingIntent contentIntent, PendingIntent deleteIntent) {
		if (isNotificationChannelEnabled(channelId, context)) {
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
			notificationManagerCompat.notify(notificationId, getBuilder(context, channelId, title, text, smallIcon,
					largeIcon, ongoing, isAutoCancel, alert, contentIntent, deleteIntent).build());
		}
		else{
			BDUtils.logDebugInfo(TAG, "Not showing showNotification. Notifications or Channel are not enabled");
		}
	}

	/**
	 * Show notification with action buttons
	 */
	@SuppressLint("MissingPermission")
	public static void showNotificationWithActionButtons(Context context, String channelId, int notificationId, String title, String text, int smallIcon,
														 int largeIcon, boolean ongoing, boolean isAutoCancel, PendingIntent contentIntent,
														 NotificationCompat.Action actions[], PendingIntent deleteIntent){
		if (isNotificationChannelEnabled(channelId,context)) {
			NotificationCompat.Builder builder = getBuilder(context, channelId, title, text, smallIcon, largeIcon,
					ongoing, isAutoCancel, false, contentIntent, deleteIntent);

			// Null or empty actions yield a notification without buttons.
			if (actions != null && actions.length > 0) {
				for (NotificationCompat.Action action : actions) {
					builder.addAction(action);
				}
			}
			NotificationManagerCompat.from(context).notify(notificationId, builder.build());
		}
		else{
			BDUtils.logDebugInfo(TAG, "Not showing showNotificationWithActionButtons. Notifications or Channel are not enabled");
		}
	}

	/**
	 * Show notification with progress
	 * @param maxProgress max value for progress
	 * @param indeterteriminate true for indeterminate progress, false for determinate progress
	 */
	@SuppressLint("MissingPermission")
	public static void showProgressNotification(Context context, String channelId, int notificationId, String title, String text, String subText, int smallIcon,
											   int largeIcon, boolean ongoing, PendingIntent contentIntent,
											   int maxProgress, int progress, boolean indeterteriminate){
		if (isNotificationChannelEnabled(channelId,context)) {
			NotificationCompat.Builder builder = getBuilder(context, channelId, title, text, smallIcon, largeIcon,
					ongoing, Build.VERSION.SDK_INT < Build.VERSION_CODES.O, false, contentIntent, null);

			builder.setProgress(maxProgress, progress, indeterteriminate);
			builder.setContentInfo(subText);

			NotificationManagerCompat.from(context).notify(notificationId, builder.build());
		}
		else{
			BDUtils.logDebugInfo(TAG, "Not showing showProgressNotification. Notifications or Channel are not enabled");
		}
	}


	/**
	 * @param highPriority If true then it'll be set as high priority
	 * @param showOnLockScreen If true the content intent is also set as full screen intent, so the system may display it over the lock screen
	 */
	@SuppressLint("MissingPermission")
	public static void showNotification(Context context, String channelId,  int notificationId, String title, String text, int smallIcon,
										int largeIcon, boolean ongoing, boolean isAutoCancel, boolean highPriority, PendingIntent contentIntent, PendingIntent deleteIntent,
										boolean showOnLockScreen) {
		if (isNotificationChannelEnabled(channelId ,context)) {
			NotificationCompat.Builder builder = getBuilder(context, channelId, title, text, smallIcon,
					largeIcon, ongoing, isAutoCancel, highPriority, contentIntent, deleteIntent);
			// The full-screen intent is set, and priority raised, when showOnLockScreen is true;
			// the full-screen intent is the caller's contentIntent as passed.
			if (showOnLockScreen) {
				builder.setPriority(4);
				builder.setFullScreenIntent(contentIntent, true);
			}
			NotificationManagerCompat.from(context).notify(notificationId, builder.build());
		}
		else{
			BDUtils.logDebugInfo(TAG, "Not showing showNotification. Notifications or Channel are not enabled");
		}
	}


}
