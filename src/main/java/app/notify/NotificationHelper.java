/*
 * Builds and posts notifications through NotificationCompat. The private buildNotification sets
 * text, icon, flags, an optional color, and the content and delete intents. show, showWithAlert,
 * showWithActions and showWithProgress each call it, add their own extras (a full-screen alert,
 * actions or a progress bar) and post under the given id, so reusing an id replaces the earlier
 * notification. buildForegroundNotification stands apart: it returns an unposted builder for the
 * "FGND_SERVICES" channel that opens the app's launch activity.
 */
package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bd.android.shared.R;

public final class NotificationHelper {

	public static final String TAG = "a";

	/**
	 * pictureId is a color resource id used as the accent color, not an image.
	 */
	private static NotificationCompat.Builder buildNotification(Context context, String channelId, String message, String title, int iconId,
	                                                    int pictureId, boolean ongoing, boolean autoCancel, boolean highProiority, PendingIntent pendingIntent, PendingIntent deleteIntent)
	{
		NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, channelId);
		// callers pass the title as "message" and the text as "title", auto-cancel as "ongoing" and
		// ongoing as "autoCancel"
		notBuilder.setContentText(title).setContentTitle(message).setStyle(new NotificationCompat.BigTextStyle().bigText(title))
				.setSmallIcon(iconId).setAutoCancel(ongoing).setOngoing(autoCancel);

		// A pictureId of 0 skips the color lookup, and so does the IS_NOTIF_COLORIZED resource
		// flag being false.
		if (pictureId != 0 && context.getResources().getBoolean(R.bool.IS_NOTIF_COLORIZED)) {
			notBuilder.setColor(ContextCompat.getColor(context, pictureId));
		}
		// Without a caller intent, a PendingIntent wrapping an empty Intent is still set as the
		// content intent.
		if(pendingIntent != null) {
			notBuilder.setContentIntent(pendingIntent);
		}
		else {
			// default content intent with an empty intent
			int flag;
			// FLAG_IMMUTABLE exists from API 23 (M), so older versions get FLAG_UPDATE_CURRENT
			// alone. Because the request code is always 0, repeated calls update the same
			// PendingIntent instead of creating new ones.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			}
			else {
				flag = PendingIntent.FLAG_UPDATE_CURRENT;
			}
			PendingIntent pendingI = PendingIntent.getActivity(context, 0,  new Intent(), flag);
			notBuilder.setContentIntent(pendingI);
		}
		if(deleteIntent != null) {
			notBuilder.setDeleteIntent(deleteIntent);
		}

		if(highProiority) {
			// 1 is NotificationCompat.VISIBILITY_PUBLIC, which shows the full content on the lock
			// screen.
			notBuilder.setVisibility(1);
		}

		return notBuilder;
	}

	public static NotificationCompat.Builder buildForegroundNotification(Context context, int pictureId) {
		NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, "FGND_SERVICES");
		String title = context.getString(R.string.notification_fg_service_content);
		final PackageManager pm = context.getPackageManager();
		int flag;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		}
		else {
			flag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// Null when the package has no launch activity; the content intent is then null, and
		// tapping has no target.
		Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		if(launchIntent != null)
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingI = launchIntent != null ? PendingIntent.getActivity(context, 0, launchIntent, flag) : null;
		String msg = context.getString(R.string.notification_fg_service_title);
		// Fills the title template's placeholders; for example, "{app_name} is running" becomes
		// the app name followed by " is running".
		msg = msg.replace("{company_name}", context.getString(R.string.company_name)).replace("{app_name}", context.getString(R.string.app_name));
		// -1 is VISIBILITY_SECRET, which hides the notification on the lock screen;
		// setShowWhen(false) drops the timestamp.
		notBuilder.setOngoing(true).setContentTitle(msg).setContentText(title).setVisibility(-1)
		          .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
		          .setSmallIcon(R.drawable.notification_app_logo)
		          .setShowWhen(false)
		          .setContentIntent(pendingI);
		// Alert behavior 1 is GROUP_ALERT_SUMMARY, under which only a group summary alerts; this
		// builder is not marked as a summary, so it stays silent.
		notBuilder.setGroup("GroupWithoutSummaryTrick");
		notBuilder.setGroupAlertBehavior(1);
		if (pictureId != 0 && context.getResources().getBoolean(R.bool.IS_NOTIF_COLORIZED)) {
			notBuilder.setColor(ContextCompat.getColor(context, pictureId));
		}

		return notBuilder;
	}

	/**
	 * @param pictureId
	 *            - set 0 to skip it
	 */
	public static void show(Context context, String channelId, int id, String message, String title, int iconId, int pictureId,
	                    boolean ongoing, boolean autoCancel, boolean highPriority, PendingIntent pendingIntent, PendingIntent deleteIntent) {
		// Posting under an id already in use replaces that notification.
		NotificationCompat.Builder notBuilder = buildNotification(context, channelId, message, title, iconId, pictureId, ongoing, autoCancel, highPriority, pendingIntent, deleteIntent);
		NotificationManagerCompat.from(context).notify(id, notBuilder.build());
	}

	public static void showWithAlert(Context context, String channelId, int id, String message, String title, int iconId, int pictureId,
	                         boolean ongoing, boolean autoCancel, boolean highPriority, PendingIntent pendingIntent, PendingIntent deleteIntent, boolean mAlert) {
		NotificationCompat.Builder notBuilder = buildNotification(context, channelId, message, title, iconId, pictureId, ongoing, autoCancel, highPriority, pendingIntent, deleteIntent);
		// When mAlert is set, priority becomes 2 below Android N and 4 from N on, and
		// pendingIntent also becomes the full-screen intent.
		if(mAlert) {
			int priority = 2;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				priority = 4;
			}
			notBuilder.setPriority(priority);
			notBuilder.setFullScreenIntent(pendingIntent, true);
		}
		NotificationManagerCompat.from(context).notify(id, notBuilder.build());
	}

	public static void showWithActions(Context context, String channelId, int id, String message, String title, int iconId, int pictureId,
							  boolean ongoing, boolean autoCancel, PendingIntent pendingIntent, NotificationCompat.Action[] actions, PendingIntent deleteIntent) {
		// Priority visibility is always off here.
		NotificationCompat.Builder notBuilder = buildNotification(context, channelId, message, title, iconId, pictureId, ongoing, autoCancel, false, pendingIntent, deleteIntent);
		// A null array adds no actions and still posts the notification.
		if(actions != null) {
			for (NotificationCompat.Action action : actions) {
				notBuilder.addAction(action);
			}
		}
		NotificationManagerCompat.from(context).notify(id, notBuilder.build());
	}

	public static void showWithProgress(Context context, String channelId, int id, String message, String title, String subText, int iconId, int pictureId,
						 boolean ungoing, PendingIntent pendingIntent, int max, int progress, boolean indeterminate) {
		// Ongoing only below Android O (API 26); the caller's flag ("ungoing") sets auto-cancel.
		NotificationCompat.Builder notBuilder = buildNotification(context, channelId, message, title, iconId, pictureId, ungoing,
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.O), false, pendingIntent, null);
		// sets progress bar
		notBuilder.setProgress(max, progress, indeterminate);
		// subText appears as content info. In the progress bar set just before, max 100 with
		// progress 40 fills it 40 percent, while indeterminate true ignores both numbers.
		notBuilder.setContentInfo(subText);
		NotificationManagerCompat.from(context).notify(id, notBuilder.build());
	}

}
