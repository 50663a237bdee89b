package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import notify.NotificationManagerHelper;
import resources.CommonIntroBinding;
import app.cloud.ResourceIdsD;
import app.cloud.ResourceIdsE;

public final class NotificationHelper {

	public static final String TAG = "a";

	/**
	 * Shared by every show* method. A content intent is always set, so tapping works even when the
	 * caller passes none.
	 */
	private static NotificationCompat.Builder buildNotification(Context context, String channelId, String message, String title, int iconId,
	                                                    int pictureId, boolean ongoing, boolean autoCancel, boolean highProiority, PendingIntent pendingIntent, PendingIntent deleteIntent)
	{
		NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, channelId);
		notBuilder.l(title).m(message).setStyle(new NotificationCompat.BigTextStyle().h(title))
				.B(iconId).g(ongoing).x(autoCancel);

		// Pass pictureId 0 to skip the picture. A nonzero id is still ignored unless the boolean
		// resource is true.
		if (pictureId != 0 && context.getResources().getBoolean(ResourceIdsD.firstId)) {
			notBuilder.i(ContextCompat.c(context, pictureId));
		}
		if(pendingIntent != null) {
			notBuilder.k(pendingIntent);
		}
		else {
			// default content intent with an empty intent
			int flag;
			// FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT
			// alone.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			}
			else {
				flag = PendingIntent.FLAG_UPDATE_CURRENT;
			}
			// Request code 0 with a bare Intent gives the same PendingIntent on every fallback
			// call, so all such notifications share one content intent.
			PendingIntent pendingI = PendingIntent.getActivity(context, 0,  new Intent(), flag);
			notBuilder.k(pendingI);
		}
		if(deleteIntent != null) {
			notBuilder.o(deleteIntent);
		}

		if(highProiority) {
			notBuilder.G(1);
		}

		return notBuilder;
	}

	/**
	 * Uses the fixed channel "FGND_SERVICES" and ignores any caller channel.
	 */
	public static NotificationCompat.Builder buildForegroundNotification(Context context, int pictureId) {
		NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, "FGND_SERVICES");
		String title = context.getString(CommonIntroBinding.foregroundTitle);
		final PackageManager pm = context.getPackageManager();
		int flag;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		}
		else {
			flag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// May be null when the package has no launch activity, so flags are set only when it
		// exists.
		Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		if(launchIntent != null)
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingI = PendingIntent.getActivity(context, 0, launchIntent, flag);
		String msg = context.getString(CommonIntroBinding.foregroundMessage);
		// String.replace swaps every "{company_name}" occurrence, not just the first.
		msg = msg.replace("{company_name}", context.getString(CommonIntroBinding.companyName));
		notBuilder.x(true).m(msg).l(title).G(-1)
		          .setStyle(new NotificationCompat.BigTextStyle().h(title))
		          .B(ResourceIdsE.secondId)
		          .A(false)
		          .k(pendingI);
		notBuilder.r("GroupWithoutSummaryTrick");
		notBuilder.s(1);
		if (pictureId != 0 && context.getResources().getBoolean(ResourceIdsD.firstId)) {
			notBuilder.i(ContextCompat.c(context, pictureId));
		}

		return notBuilder;
	}

	/**
	 * @param pictureId
	 *            - set 0 to skip it
	 */
	public static void show(Context context, String channelId, int id, String message, String title, int iconId, int pictureId,
	                    boolean ongoing, boolean autoCancel, boolean highPriority, PendingIntent pendingIntent, PendingIntent deleteIntent) {
		NotificationCompat.Builder notBuilder = buildNotification(context, channelId, message, title, iconId, pictureId, ongoing, autoCancel, highPriority, pendingIntent, deleteIntent);
		NotificationManagerHelper.from(context).notify(id, notBuilder.c());
	}

	public static void showWithAlert(Context context, String channelId, int id, String message, String title, int iconId, int pictureId,
	                         boolean ongoing, boolean autoCancel, boolean highPriority, PendingIntent pendingIntent, PendingIntent deleteIntent, boolean mAlert) {
		NotificationCompat.Builder notBuilder = buildNotification(context, channelId, message, title, iconId, pictureId, ongoing, autoCancel, highPriority, pendingIntent, deleteIntent);
		if(mAlert) {
			int priority = 2;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				priority = 4;
			}
			notBuilder.y(priority);
			// The same pendingIntent serves as both the content and the full-screen intent.
			// Priority and full-screen settings apply only when mAlert is set.
			notBuilder.setFullScreenIntent(pendingIntent, true);
		}
		NotificationManagerHelper.from(context).notify(id, notBuilder.c());
	}

	public static void showWithActions(Context context, String channelId, int id, String message, String title, int iconId, int pictureId,
							  boolean ongoing, boolean autoCancel, PendingIntent pendingIntent, NotificationCompat.Action[] actions, PendingIntent deleteIntent) {
		NotificationCompat.Builder notBuilder = buildNotification(context, channelId, message, title, iconId, pictureId, ongoing, autoCancel, false, pendingIntent, deleteIntent);
		// A null actions array adds no actions. Each array entry is added in order.
		if(actions != null) {
			for (NotificationCompat.Action action : actions) {
				notBuilder.b(action);
			}
		}
		NotificationManagerHelper.from(context).notify(id, notBuilder.c());
	}

	public static void showWithProgress(Context context, String channelId, int id, String message, String title, String subText, int iconId, int pictureId,
						 boolean ungoing, PendingIntent pendingIntent, int max, int progress, boolean indeterminate) {
		// autoCancel is true only below Android O (API 26). From O on, the caller's ongoing flag
		// alone governs the progress notification.
		NotificationCompat.Builder notBuilder = buildNotification(context, channelId, message, title, iconId, pictureId, ungoing,
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.O), false, pendingIntent, null);
		// sets progress bar
		notBuilder.setProgress(max, progress, indeterminate);
		notBuilder.j(subText);
		NotificationManagerHelper.from(context).notify(id, notBuilder.c());
	}

}
