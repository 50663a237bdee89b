/*
 * Shows an overlay dialog, optionally with an alert sound, when an anti-theft alarm event arrives.
 * processEvent matches the event id and hands the JSON to a mutex-guarded handler. That handler
 * parses the event, reads the overlay settings from the settings service and switches to the main
 * thread to build and show the dialog. The open flag and the dialog reference are shared state:
 * they are set after show and cleared in the callback given to the overlays manager, so alarms
 * arriving while a dialog is open are dropped. The remaining interface methods return constants or
 * always throw.
 */
package com.lantavia.evrovio.antitheft.bridge.event_handler

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.app.AlertDialog
import antitheft.AntitheftCommands
import app.evrovio.Logger
import app.evrovio.canDrawOverlays
import app.evrovio.PluginTag
import com.lantavia.antitheft.sdk.commands.ANTITHEFT
import com.lantavia.evrovio.antitheft.internal.datasource.feature_settings.InternalFeatureSettingsProvider
import com.lantavia.evrovio.antitheft.internal.model.settings.feature.AntiTheftAlertAlarmOverlaySettings
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntiTheftSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntiTheftEventHandler
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import views.AlarmOverlayViews
import overlays.EvrovioOverlaysManager

internal class AntiTheftEventHandlerImpl(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsService: AntiTheftSettingsService,
    private val evrovioOverlaysManager: EvrovioOverlaysManager,
    private val antiTheftService: AntitheftCommands
) : AntiTheftEventHandler {

    /**
     * Read by the view's close action to dismiss the current dialog; null while no dialog is open.
     */
    private var antiTheftAlarmOverlayDialog: AlertDialog? = null
    /**
     * Prevents stacking dialogs; only the overlays manager callback resets it to false.
     */
    private var isAntiTheftAlarmOverlayDialogOpened = false

    // Alarm events are handled one at a time
    private val mutex = Mutex()

    private suspend fun handleOnAlarmReceivedAction(eventModelJson: String) =
        mutex.withLock {
            try {
                // A null parse result returns silently; if the contained event is not an alarm,
                // the cast below throws and is caught and logged.
                val moshiEventModel = moshi.adapter(EventContainerModel::class.java).fromJson(eventModelJson) ?: return@withLock
                val eventContainerModel = moshiEventModel.event as ANTITHEFT.EVT_ALARM_RECEIVED
                val alertAlarmOverlaySettings =
                    (settingsService as InternalFeatureSettingsProvider).settings.alertAlarmOverlaySettings
                // When no overlay settings are configured, the alarm shows nothing and plays no
                // sound.
                alertAlarmOverlaySettings?.let {
                    // the dialog is a window: it is built and shown on the main thread
                    withContext(Dispatchers.Main) {
                        showAntiTheftAlertAlarmOverlayDialog(
                            eventContainerModel.message,
                            eventContainerModel.playSound,
                            it
                        )
                    }
                }
            } catch (ex: Throwable) {
                // Catching Throwable keeps parse, cast and UI failures inside this handler, so
                // processEvent returns normally.
                Logger.error(PluginTag.getClassName() + " handleOnAlarmReceivedAction", "failed", ex)
            }
        }

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean {
        return event is ANTITHEFT.EVT_ALARM_RECEIVED
    }

    override suspend fun processEvent(
        eventId: String,
        eventModelJson: String,
        inForeground: Boolean,
        eventEmitter: (event: EventContainerModel, isAppInForeground: Boolean) -> Unit
    ) {
        // Compares against the JVM class name, which for a nested class includes the outer class
        // and a dollar sign; any other id is ignored.
        if (eventId == ANTITHEFT.EVT_ALARM_RECEIVED::class.java.name) {
            handleOnAlarmReceivedAction(eventModelJson)
        }
    }

    override fun shouldSendEventToApp(event: Events): Boolean {
        // Always throws, so callers must not route this handler through this path.
        throw IllegalAccessException("AntiTheftEventHandler - shouldSendEventToApp - not supported")
    }

    @SuppressLint("DiscouragedApi")
    fun showAntiTheftAlertAlarmOverlayDialog(
        message: String?,
        playSound: Boolean,
        overlaySettings: AntiTheftAlertAlarmOverlaySettings
    ) {
        // Without overlay permission nothing is shown and no sound starts.
        if (canDrawOverlays(context)) {
            if (!isAntiTheftAlarmOverlayDialogOpened) {
                val view = AlarmOverlayViews.createView(
                    context,
                    message,
                    playSound,
                    overlaySettings
                ) { antiTheftAlarmOverlayDialog?.dismiss() }

                val builder = evrovioOverlaysManager.createDialogBuilder(
                    view,
                    overlaySettings.commonThemeSettings
                ) {
                    if (playSound) {
                        // Errors from stopping the sound are only logged at debug level.
                        antiTheftService.stopAlertSound {
                            when (it) {
                                is EvroVioResponse.Error -> {
                                    Logger.debug(
                                        PluginTag.getClassName() + " stopAlertSound",
                                        it.error.message
                                    )
                                }
                                else -> {}
                            }
                        }
                    }
                    isAntiTheftAlarmOverlayDialogOpened = false
                    antiTheftAlarmOverlayDialog = null
                }

                antiTheftAlarmOverlayDialog = evrovioOverlaysManager.createDialog(builder)

                if (playSound) {
                    // Sound starts before the dialog is shown; a start error is only logged, and
                    // the dialog is still shown.
                    antiTheftService.startAlertSound {
                        when (it) {
                            is EvroVioResponse.Error -> {
                                Logger.debug(
                                    PluginTag.getClassName() + " startAlertSound",
                                    it.error.message
                                )
                            }
                            else -> {}
                        }
                    }
                }

                antiTheftAlarmOverlayDialog?.show()
                // Set only after show, on the main thread and inside the mutex, so a later alarm
                // sees the dialog as open.
                isAntiTheftAlarmOverlayDialogOpened = true
            }
        }
    }

    override fun transformEventAndWrapWithEventContainerModel(event: Events): EventContainerModel {
        // Always throws; alarm events are not transformed for the app.
        throw IllegalAccessException("AntiTheftEventHandler - transformEventAndWrapWithEventContainerModel - not supported")
    }

    override fun isSupportedEventHandler(): Boolean {
        return true
    }
}
