/*
 * Turns app-anomaly alert events, which arrive as JSON, into user-facing alerts and handles the
 * user's response. processEvent sends the alert event to handleOnAppAnomalyAlertAction. Under a
 * mutex, that method decodes the container, keeps only PUA or MALWARE codes, shows an in-app and a
 * system notification, and may open an overlay dialog. The dialog's buttons either uninstall the
 * package or add it to exceptions through AppAnomalyManager, and each success is reported to the
 * caller's emitter as an OPAppThreatRemovalEvent. A shared open-flag on
 * EventHandlersOverlaysShowHelper stops this handler from opening its dialog while that flag is
 * set.
 */
package com.lantavia.evrovio.appanomaly.bridge.event_handler

import app.evrovio.canDrawOverlays
import app.evrovio.createNotification
import app.evrovio.createPendingIntent
import app.evrovio.getAppIcon
import app.evrovio.getAppLabel
import app.evrovio.uninstallPackage
import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.anomaly.AppAnomalyManager
import com.lantavia.appanomaly.sdk.commands.APP_ANOMALY
import com.lantavia.appanomaly.sdk.commands.AlertStatusCode
import com.lantavia.appanomaly.sdk.commands.AppAnomalyAlert
import com.lantavia.evrovio.appanomaly.internal.model.notifications.AppAnomalyThreatDetectedNotificationPayload
import com.lantavia.evrovio.appanomaly.internal.model.settings.feature.AppAnomalyEventOverlaySettings
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppAnomalySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppAnomalyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.helper.EventHandlersOverlaysShowHelper
import com.lantavia.evrovio.model.OPAppThreatRemovalEvent
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.Events
import app.overlay.LanvoTecFactory
import app.evrovio.Logger
import app.evrovio.PluginTag
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.squareup.moshi.Moshi
import notifications.EvrovioNotificationsManager
import overlays.EvrovioOverlaysManager
import inapp.InAppNotificationsManager
import app.settings.SettingsListener

/**
 * settingsService is cast to SettingsListener whenever settings are read, so the injected instance
 * must implement that interface; otherwise the cast throws, and handleOnAppAnomalyAlertAction
 * catches and logs it.
 */
internal class AppAnomalyEventHandlerImpl(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsService: AppAnomalySettingsService,
    private val evrovioOverlaysManager: EvrovioOverlaysManager,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val service: AppAnomalyManager,
    private val inAppNotificationsManager: InAppNotificationsManager
) : AppAnomalyEventHandler {

    /**
     * Always true, so this handler always reports itself as supported.
     */
    override fun isSupportedEventHandler(): Boolean = true

    /**
     * Makes handleOnAppAnomalyAlertAction run for one alert at a time, so notifications and the
     * overlay flag's check-then-set are not interleaved between coroutines entering through
     * processEvent.
     */
    private val mutex = Mutex()
    override suspend fun processEvent(
        eventId: String,
        eventModelJson: String,
        inForeground: Boolean,
        eventEmitter: ((eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit)
    ) {
        // Matches on the JVM binary class name of EVT_ALERT; any other eventId falls through and
        // is silently ignored.
        when (eventId) {
            APP_ANOMALY.EVT_ALERT::class.java.name -> handleOnAppAnomalyAlertAction(
                eventModelJson,
                eventEmitter
            )
        }
    }

    /**
     * Only alert events count as supported SDK events.
     */
    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean =
        event is APP_ANOMALY.EVT_ALERT

    /**
     * Always throws IllegalAccessException, so callers must not invoke it on this handler.
     */
    @Throws(IllegalAccessException::class)
    override fun shouldSendEventToApp(event: Events): Boolean =
        throw IllegalAccessException("AppAnomalyEventHandler - shouldSendEventToApp - not supported")

    /**
     * Always throws as well; this handler never wraps SDK events itself.
     */
    @Throws(IllegalAccessException::class)
    override fun transformEventAndWrapWithEventContainerModel(event: Events): EventContainerModel =
        throw IllegalAccessException("AppAnomalyEventHandler - transformEventAndWrapWithEventContainerModel - not supported")


    /**
     * Returns null when the settings are missing or createNotification yields null. The in-app
     * notification is already shown by then, so it can appear without a matching system
     * notification.
     */
    private fun createOrUpdateAppAnomalyDetectedNotification(
        alert: AppAnomalyAlert,
        notificationSettings: NotificationSettings?,
        eventEmitter: ((eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit)
    ): Pair<Notification, Int>? {
        if (notificationSettings == null) {
            Logger.debug(
                "${PluginTag.getClassName()} createOrUpdateAntimalwareThreatDetectedNotification",
                "failed - on antimalware threat detected notification settings not available"
            )
            return null
        }

        val appName = getAppLabel(context, alert.packageName ?: "")
        // The same package always maps to the same id, so a repeated alert replaces its
        // notification instead of adding one. Example: a null package hashes "" to 0, so the id
        // equals the settings id. The Int addition wraps on overflow.
        val notificationId = notificationSettings.id + (alert.packageName ?: "").hashCode()

        val notificationPayloadDataModel =
            AppAnomalyThreatDetectedNotificationPayload(
                alert.packageName ?: "",
                appName,
                isApplication = true,
                isFromAppAnomaly = true
            )

        // The alert details are stored as a JSON string inside NotificationPayload, so they are
        // encoded twice.
        val notificationPayloadDataJson =
            moshi.adapter(AppAnomalyThreatDetectedNotificationPayload::class.java)
                .toJson(
                    notificationPayloadDataModel
                )

        // The creation time in milliseconds and the settings id are both passed as strings.
        val notificationPayload = NotificationPayload(
            notificationId,
            System.currentTimeMillis().toString(),
            notificationSettings.id.toString(),
            notificationPayloadDataJson
        )

        // The whole payload is serialized for the pending intent, so a tap on the notification
        // delivers the same data that the in-app notification received.
        val notificationPayloadJson =
            moshi.adapter(NotificationPayload::class.java).toJson(notificationPayload)

        // Runs before the system notification is built, using the same emitter that later receives
        // the removal events.
        inAppNotificationsManager.showInAppNotification(notificationPayload, eventEmitter)

        val pendingIntent =
            createPendingIntent(context, notificationId, notificationPayloadJson)

        val notification = createNotification(
            context,
            notificationSettings.title,
            notificationSettings.message.format(appName),
            notificationSettings.iconResName,
            notificationSettings.iconResDefType,
            notificationSettings.channelSettings,
            pendingIntent,
            5,
            1
        )
            ?: return null

        return Pair(notification, notificationId)
    }

    /**
     * Always passes false for isCurrentLogin.
     */
    private fun emitThreatRemovedEvent(
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit,
        eventModel: EventContainerModel
    ) {
        eventEmitter.invoke(eventModel, false)
    }

    private fun resolveAppAnomalyUninstallAction(
        data: AppAnomalyAlert,
        overlaySettings: AppAnomalyEventOverlaySettings,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        // If uninstallPackage returns false, only the error toast is shown and no removal event is
        // emitted.
        if (!uninstallPackage(context, data.packageName ?: "")) {
            Toast.makeText(context, overlaySettings.actionUninstallErrorMessage, Toast.LENGTH_SHORT)
                .show()
            return
        }

        // The event is emitted as soon as uninstallPackage returns true.
        val event = OPAppThreatRemovalEvent(appPackageToBeUninstalled = data.packageName ?: "")
        val eventModel = EventContainerModel(
            timestamp = System.currentTimeMillis(),
            event = event
        )
        emitThreatRemovedEvent(eventEmitter, eventModel)
    }

    private fun resolveAppAnomalyAddToExceptionsAction(
        data: AppAnomalyAlert,
        overlaySettings: AppAnomalyEventOverlaySettings,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit,
        threatLabel: String
    ) {
        // The result arrives through a callback; responses other than Success or Error are
        // ignored.
        service.addException(data.packageName ?: "") { result ->
            when (result) {
                is EvroVioResponse.Success<*> -> {
                    // The flag set here tells an exception-list removal apart from an uninstall,
                    // which otherwise produces the same event.
                    val event = OPAppThreatRemovalEvent(
                        appPackageToBeUninstalled = data.packageName ?: "",
                        isFromAppAnomalyAddToException = true
                    )
                    val eventModel = EventContainerModel(
                        timestamp = System.currentTimeMillis(),
                        event = event
                    )
                    emitThreatRemovedEvent(eventEmitter, eventModel)
                    // The threatLabel argument is formatted into the success message; the dialog
                    // passes the app name in this position.
                    Toast.makeText(
                        context,
                        overlaySettings.actionAddToExceptionSuccessMessage.format(threatLabel),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    Logger.debug(
                        "${PluginTag.getClassName()} AppAnomaly",
                        "offline AddToExceptionsAction success"
                    )
                }
                is EvroVioResponse.Error<*> -> {
                    Toast.makeText(
                        context,
                        overlaySettings.actionAddToExceptionErrorMessage,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    Logger.debug(
                        "${PluginTag.getClassName()} AppAnomaly",
                        "offline AddToExceptionsAction error: ${result.error.message}"
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Holds the dialog currently on screen so the button handlers can dismiss it; onDismiss clears
     * it.
     */
    private var appAnomalyAutoScanOverlayDialog: AlertDialog? = null
    /**
     * Returns without showing anything when overlay permission is missing, when the shared flag is
     * set, or when the code is not in the processed list. The code check repeats the caller's
     * because this function is public.
     */
    @SuppressLint("DiscouragedApi")
    fun showAppAnomalyEventOverlayDialog(
        data: AppAnomalyAlert,
        overlaySettings: AppAnomalyEventOverlaySettings,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        if (!canDrawOverlays(context)) {
            return
        }

        if (EventHandlersOverlaysShowHelper.isAntimalwareAutoEventsOverlayDialogOpened
            || !appAnomalyThreatScanResultStatusesToBeProcessed.contains(data.code)
        ) {
            return
        }

        val appName = getAppLabel(context, data.packageName ?: "")
        val threatLabel = overlaySettings.threatLabel
        val appIcon = getAppIcon(context, data.packageName ?: "")

        // Each button runs its action first and then dismisses, and the dismissal triggers
        // onDismiss, which resets the shared state.
        val overlayView = LanvoTecFactory.createView(
            context = context,
            detectedItemName = appName,
            detectedThreatName = threatLabel,
            detectedThreatIcon = appIcon,
            overlaySettings = overlaySettings,
            positiveButtonClickListener = {
                resolveAppAnomalyUninstallAction(data, overlaySettings, eventEmitter)
                appAnomalyAutoScanOverlayDialog?.dismiss()
            },
            negativeButtonClickListener = {
                resolveAppAnomalyAddToExceptionsAction(data, overlaySettings, eventEmitter, appName)
                appAnomalyAutoScanOverlayDialog?.dismiss()
            }
        )

        // onDismiss resets the flag and the reference, so the next qualifying alert can open a new
        // dialog.
        appAnomalyAutoScanOverlayDialog = evrovioOverlaysManager.createDialogBuilder(
            contentView = overlayView,
            overlaySettings = overlaySettings.commonThemeSettings,
            onDismiss = {
                EventHandlersOverlaysShowHelper.isAntimalwareAutoEventsOverlayDialogOpened = false
                appAnomalyAutoScanOverlayDialog = null
            },
        ).let { evrovioOverlaysManager.createDialog(it) }

        appAnomalyAutoScanOverlayDialog?.show()
        // The flag is set only after show() has been called.
        EventHandlersOverlaysShowHelper.isAntimalwareAutoEventsOverlayDialogOpened = true
    }

    private suspend fun handleOnAppAnomalyAlertAction(
        eventInput: String,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        // withLock is inline, so the early return below leaves the whole function while still
        // releasing the lock.
        mutex.withLock {
            try {
                // fromJson returns null for a JSON null and throws on malformed input; a null
                // result skips all work, and an exception is logged below.
                val eventModel =
                    moshi.adapter(EventContainerModel::class.java).fromJson(eventInput)
                if (eventModel != null) {
                    // An event of any other type throws ClassCastException here, and that
                    // exception ends up in the catch block.
                    val appAnomalyAlert = eventModel.event as APP_ANOMALY.EVT_ALERT

                    // Alerts whose codes are outside PUA and MALWARE produce no notification and
                    // no dialog.
                    if (!appAnomalyThreatScanResultStatusesToBeProcessed.contains(appAnomalyAlert.alert.code))
                        return

                    // show app anomaly detected notification
                    val notificationPayload =
                        createOrUpdateAppAnomalyDetectedNotification(
                            appAnomalyAlert.alert,
                            (settingsService as SettingsListener).getSettings().appUsageAnomalyDetectedNotificationSettings,
                            eventEmitter
                        )

                    // A null result skips only the system notification; the overlay step below
                    // still runs.
                    if (notificationPayload != null) {
                        evrovioNotificationsManager.showNotification(
                            context,
                            notificationPayload.first,
                            notificationPayload.second
                        )
                    }

                    // show overlay dialog if configured
                    val appAnomalyEventOverlaySettings =
                        (settingsService as SettingsListener).getSettings().appAnomalyEventOverlaySettings

                    // Without overlay settings no dialog is shown, and the alert ends after its
                    // notifications.
                    if (appAnomalyEventOverlaySettings != null) {
                        showAppAnomalyEventOverlayDialog(
                            appAnomalyAlert.alert,
                            appAnomalyEventOverlaySettings,
                            eventEmitter
                        )
                    }
                }
            } catch (ex: Throwable) {
                // Any failure while decoding, casting or showing is logged here and swallowed, so
                // processEvent never throws from this path.
                Logger.error(
                    "${PluginTag.getClassName()} handleOnAppAnomalyAlertAction",
                    "failed",
                    ex
                )
            }
        }
    }
}

/**
 * The alert codes that both the alert handler and the overlay dialog act on; any other code is
 * dropped.
 */
val appAnomalyThreatScanResultStatusesToBeProcessed: List<AlertStatusCode> = listOf(
    AlertStatusCode.PUA,
    AlertStatusCode.MALWARE
)
