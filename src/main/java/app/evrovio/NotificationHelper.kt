/*
 * Builds Android notifications, their channels, the PendingIntents they open, and per-type channel
 * settings. The builders first resolve a small-icon resource id through getAppIconResId and return
 * null when none is found. The progress builder is the exception: it takes a ready icon id and
 * checks only that it is positive. Each builder registers its channel before building, so the
 * channel id it passes exists on API 26 and up. createRevokedVpnNotification chains the pieces: it
 * parses JSON settings, serialises a payload, wraps it in a PendingIntent and builds the
 * notification.
 */
package app.evrovio

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.getSystemService
import androidx.core.os.bundleOf
import app.offline.events.ActivityTracker
import com.chilisecurity.security.R
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.model.settings.common.notification.NotificationActionSettings
import com.lantavia.evrovio.model.settings.common.notification.NotificationChannelSettings
import com.lantavia.evrovio.model.settings.common.notification.NotificationChannelType
import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import com.squareup.moshi.Moshi
import org.json.JSONObject

@SuppressLint("DiscouragedApi")
fun getAppIconResId(
	context: Context,
	resName: String,
	resDefType: String
): Int {
	// getIdentifier returns 0 when no resource has that name and type in this package. Zero is the
	// failure value checked throughout this file.
	val resId = context.resources.getIdentifier(resName, resDefType, context.packageName)
	if (resId == 0) {
		Logger.debug(
			PluginTag.className,
			"getMipmapAppIconResourceIdFromContext - try fallback to default launcher_icon"
		)
		// Fallback order: mipmap "launcher_icon", then mipmap "ic_launcher". For example, a
		// missing drawable "ic_stat" resolves to launcher_icon if present, otherwise ic_launcher,
		// otherwise 0.
		var fallbackIcon =
			context.resources.getIdentifier("launcher_icon", "mipmap", context.packageName)
		if (fallbackIcon == 0) {
			Logger.debug(
				PluginTag.className,
				"getMipmapAppIconResourceIdFromContext - try fallback to default ic_launcher"
			)
			fallbackIcon =
				context.resources.getIdentifier("ic_launcher", "mipmap", context.packageName)
		}
		if (fallbackIcon == 0) {
			Logger.debug(
				PluginTag.className,
				"The 'R.$resDefType.$resName' value it's not defined in project's Android resources file."
			)
		}
		// This may still be 0 here. Callers treat any non-positive id as "no icon" and return null
		// instead of a notification.
		return fallbackIcon
	}
	return resId
}

/**
 * Builds an ongoing, non-auto-cancelling service notification that the user cannot swipe away.
 * Tapping it opens the app through createPendingIntent with no payload.
 */
@SuppressLint("WrongConstant")
fun createPermanentNotification(
	context: Context,
	notificationTitle: String,
	notificationMessage: String,
	notificationIconResName: String,
	notificationIconResDefType: String,
	channelSettings: NotificationChannelSettings,
	requestCode: Int
): Notification? {
	val notificationIconResId = getAppIconResId(
		context, notificationIconResName, notificationIconResDefType
	)
	if (notificationIconResId > 0) {
		Logger.debug(PluginTag.className, "PermanentNotification - created by service")
		// No importance is passed, so a newly created channel gets IMPORTANCE_LOW. From API 26 the
		// channel importance, not the PRIORITY_HIGH below, decides how prominent the notification
		// is.
		createNotificationChannel(context, channelSettings)
		val pendingIntent = createPendingIntent(context, requestCode)
		return NotificationCompat.Builder(context, channelSettings.id)
			.setContentTitle(notificationTitle)
			.setContentText(notificationMessage)
			.setCategory(NotificationCompat.CATEGORY_SERVICE)
			.setSmallIcon(notificationIconResId)
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setChannelId(channelSettings.id)
			.setAutoCancel(false)
			.setOngoing(true)
			.setContentIntent(pendingIntent)
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			.build()
	}
	return null
}

/**
 * General notification builder. Each optional argument left null falls back to a fixed default:
 * importance LOW, priority HIGH, auto-cancel true, category SERVICE. Each action setting becomes a
 * button.
 */
fun createNotification(
	context: Context,
	notificationTitle: String,
	notificationMessage: String?,
	notificationIconResName: String,
	notificationIconResDefType: String,
	channelSettings: NotificationChannelSettings,
	pendingIntent: PendingIntent? = null,
	channelImportance: Int? = null,
	notificationPriority: Int? = null,
	notificationAutoCancel: Boolean? = null,
	notificationCategory: String? = null,
	notificationActions: List<NotificationActionSettings>? = null
): Notification? {
	val notificationIconResId = getAppIconResId(
		context, notificationIconResName, notificationIconResDefType
	)
	if (notificationIconResId > 0) {
		// Unlike the other builders, this one forwards a custom importance. That importance only
		// takes effect if the channel is registered here.
		createNotificationChannel(context, channelSettings, channelImportance)
		val notificationBuilder = NotificationCompat
			.Builder(context, channelSettings.id)
			.setContentTitle(notificationTitle)
			.setContentText(notificationMessage)
			.setCategory(notificationCategory ?: NotificationCompat.CATEGORY_SERVICE)
			.setSmallIcon(notificationIconResId)
			.setPriority(notificationPriority ?: NotificationCompat.PRIORITY_HIGH)
			.setChannelId(channelSettings.id)
			.setContentIntent(pendingIntent)
			.setAutoCancel(notificationAutoCancel ?: true)
		// An action with no iconRes is added with icon 0. A null list adds no buttons.
		notificationActions?.forEach { actionSetting ->
			notificationBuilder.addAction(
				actionSetting.iconRes ?: 0,
				actionSetting.title,
				actionSetting.pendingIntent
			)
		}
		return notificationBuilder.build()
	}
	return null
}

/**
 * Builds a progress notification from an already resolved icon id. Pass isCreateFlow for the first
 * post, so the channel is registered only once. Later updates with the same channel id skip that
 * step.
 */
fun createProgressNotification(
	isCreateFlow: Boolean = false,
	isCompletedFlow: Boolean = false,
	context: Context,
	notificationTitle: String,
	notificationMessage: String,
	maxProgress: Int = 100,
	progress: Int = 0,
	indeterminateProgress: Boolean = false,
	notificationAppIconResId: Int,
	channelSettings: NotificationChannelSettings,
	pendingIntent: PendingIntent? = null
): Notification? {
	// A zero or negative icon id yields null, so no notification is built.
	if (notificationAppIconResId > 0) {
		if (isCreateFlow) {
			createNotificationChannel(context, channelSettings)
		}
		// The later setProgress call sets the bar shown. A completed flow gives max 0, which
		// removes the bar. Otherwise, the given max, progress and indeterminate mode are shown.
		return NotificationCompat
			.Builder(context, channelSettings.id)
			.setContentTitle(notificationTitle)
			.setContentText(notificationMessage)
			.setProgress(maxProgress, progress, indeterminateProgress)
			.setCategory(NotificationCompat.CATEGORY_PROGRESS)
			.setSmallIcon(notificationAppIconResId)
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setChannelId(channelSettings.id)
			.setContentIntent(pendingIntent)
			.setAutoCancel(true)
			.setOngoing(false)
			.setProgress(
				if (isCompletedFlow) 0 else maxProgress,
				if (isCompletedFlow) 0 else progress,
				!isCompletedFlow && indeterminateProgress
			)
			.build()
	}
	return null
}

/**
 * Creates an immutable PendingIntent that opens the app. It targets the activity class recorded by
 * ActivityTracker when one is set, otherwise the package's launch intent. A non-blank payload JSON
 * is attached as the "payload" extra.
 */
fun createPendingIntent(
	context: Context,
	requestCode: Int,
	notificationPayloadJson: String? = null
): PendingIntent? {
	val intent: Intent?
	val appActivityClass = ActivityTracker.activityClass
	if (appActivityClass != null) {
		intent = Intent(
			context,
			appActivityClass
		)
	} else {
		// Returns null when the package declares no launcher activity. That case is logged and
		// ends in a null result.
		intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
	}
	if (intent == null) {
		Logger.debug(PluginTag.className, "createNotificationPendingIntent failed - intent is null")
		return null
	}
	// This assignment replaces any flags the launch intent already carried. CLEAR_TOP finishes
	// activities above the target if it is already in the task.
	intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
	if (!notificationPayloadJson.isNullOrBlank()) {
		intent.putExtras(
			bundleOf("payload" to notificationPayloadJson)
		)
	}
	// FLAG_UPDATE_CURRENT makes intents with the same requestCode and target share one
	// PendingIntent whose extras are overwritten. For example, two notifications both using
	// request code 7 would both deliver the newer payload.
	return PendingIntent.getActivity(
		context,
		requestCode,
		intent,
		PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
	)
}

/**
 * Maps a channel type to localized name and description strings, with the badge defaulting to off.
 * Returns null below API 26, where channels do not exist.
 */
fun createChannelSettings(
	context: Context,
	notificationChannelType: NotificationChannelType,
	shouldShowBadge: Boolean? = null
): NotificationChannelSettings? {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		Logger.debug(
			PluginTag.className, "createNotificationChannelSettings ${notificationChannelType.id}"
		)
		val title: String
		val description: String
		// Adding a NotificationChannelType requires a branch here, since title and description
		// must be assigned on every path.
		when (notificationChannelType) {
			NotificationChannelType.APP_STATE -> {
				title = context.getString(R.string.notif_cat_app_state)
				description = context.getString(R.string.notif_cat_app_state_desc)
			}

			NotificationChannelType.HIGH_PRIORITY -> {
				title = context.getString(R.string.notif_cat_high_priority)
				description = context.getString(R.string.notif_cat_high_priority_desc)
			}

			NotificationChannelType.SECURITY -> {
				title = context.getString(R.string.notif_cat_security)
				description = context.getString(R.string.notif_cat_security_desc)
			}

			NotificationChannelType.PROTECTION_STATUS -> {
				title = context.getString(R.string.notif_cat_protection_status)
				description = context.getString(R.string.notif_cat_protection_status_desc)
			}

			NotificationChannelType.FEATURE_ACTIVATION -> {
				title = context.getString(R.string.notif_cat_feature_activation)
				description = context.getString(R.string.notif_cat_feature_activation_desc)
			}
		}
		// The channel id comes from the enum, so every call for the same type yields the same
		// channel id.
		return NotificationChannelSettings(
			id = notificationChannelType.id,
			name = title,
			description = description,
			shouldShowBadge = shouldShowBadge ?: false
		)
	}
	return null
}

/**
 * Returns the built notification paired with the settings id, or null when the JSON is null, the
 * settings cannot be created, or no icon resolves.
 */
fun createRevokedVpnNotification(context: Context, moshi: Moshi, revokedVpnNotificationSettingsJson: JSONObject?): Pair<Notification, Int>? {
	if (revokedVpnNotificationSettingsJson != null) {
		val jsonString = revokedVpnNotificationSettingsJson.toString()
		if (jsonString != null) {
			val revokedVpnNotificationSettings = NotificationSettings.createSettings(notificationSettingsJson = jsonString, moshi = moshi)
			if (revokedVpnNotificationSettings != null) {
				// The payload carries the settings id and the creation time in epoch milliseconds
				// as a string. It is delivered to the opened activity through the PendingIntent
				// extra.
				val currentTimeStamp = System.currentTimeMillis().toString()
				val notificationPayload = NotificationPayload(
					notificationId = revokedVpnNotificationSettings.id,
					creationTimestamp = currentTimeStamp
				)
				val notificationPayloadAdapter = moshi.adapter(NotificationPayload::class.java)
				val notificationPayloadJson: String? = notificationPayloadAdapter.toJson(notificationPayload)
				// The settings id serves both as the PendingIntent request code and as the
				// returned id. Repeated calls therefore reuse and update the same PendingIntent.
				val revokedVpnPendingIntent = createPendingIntent(
					context = context,
					requestCode = revokedVpnNotificationSettings.id,
					notificationPayloadJson = notificationPayloadJson
				)
				val revokedVpnNotification = createNotification(
					context = context,
					notificationTitle = revokedVpnNotificationSettings.title,
					notificationMessage = revokedVpnNotificationSettings.message,
					notificationIconResName = revokedVpnNotificationSettings.iconResName,
					notificationIconResDefType = revokedVpnNotificationSettings.iconResDefType,
					channelSettings = revokedVpnNotificationSettings.channelSettings,
					pendingIntent = revokedVpnPendingIntent
				)
				if (revokedVpnNotification != null) {
					return Pair(revokedVpnNotification, revokedVpnNotificationSettings.id)
				}
			}
		}
	}
	return null
}

/**
 * Registers a channel from the given settings on API 26 and up, and does nothing below that.
 * Registering an id that already exists does not add a second channel.
 */
fun createNotificationChannel(
	context: Context, channelSettings: NotificationChannelSettings, channelImportance: Int? = null
) {
	// note: Notification channel is available from Android API 26 Oreo and up
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		Logger.debug(PluginTag.className, "createNotificationChannel ${channelSettings.name}")
		val notificationChannel = NotificationChannel(
			channelSettings.id,
			channelSettings.name,
			channelImportance
				?: NotificationManager.IMPORTANCE_LOW
		)
		notificationChannel.description = channelSettings.description
		notificationChannel.setShowBadge(channelSettings.shouldShowBadge)
		val notificationManager = context.getSystemService<NotificationManager>()
		// A missing NotificationManager service is skipped without error.
		notificationManager?.createNotificationChannel(notificationChannel)
	}
}
