/*
 * Starts EvrovioSdkBackgroundService when the device boots, quick-boots or this app's package is
 * replaced, and passes the triggering system action to it as an extra. onReceive filters the
 * action, builds one service intent and tries startService first. Only if that throws does it ask
 * checkNotificationsEnabled which fallback to use: startForegroundService and then startService
 * when notifications are on and the API is 26 or higher, otherwise a plain startService retry.
 * Each start failure is caught and logged, not rethrown.
 */
package com.lantavia.evrovio.datasource.services.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.os.bundleOf
import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService
import app.evrovio.PluginTag
import app.evrovio.Logger

/**
 * The [BroadcastReceiver] subclass that handles the device start-up trigger and call to start Background Service .
 * Once a trigger is received, it starts EvrovioSdkBackgroundService for running Epasas Services
 *
 */

@Suppress("SpellCheckingInspection", "SpellCheckingInspection", "SpellCheckingInspection", "SpellCheckingInspection")
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        // A null action means nothing is started and nothing is logged.
        val intentAction = intent.action
        if (intentAction != null) {
            // Only these three actions start the service, and any other action is ignored.
            // QUICKBOOT_POWERON has no Intent constant, so it is matched as a literal string.
            val shouldEnableServiceFromBackground = when (intentAction) {
                Intent.ACTION_BOOT_COMPLETED -> true
                Intent.ACTION_MY_PACKAGE_REPLACED -> true
                "android.intent.action.QUICKBOOT_POWERON" -> true
                else -> false
            }
            if (shouldEnableServiceFromBackground) {
                Logger.warn(
                    PluginTag.className,
                    "BootReceiver - onReceive - intent action received: $intentAction",
                )

                // Start EvrovioBackgroundService From Background
                val applicationContext = context.applicationContext

                // The intent is built on the application context, which outlives this onReceive
                // call.
                val serviceIntent = Intent(applicationContext, EvrovioSdkBackgroundService::class.java)

                serviceIntent.apply {
                    action = "ACTION_START_EVROVIO_SERVICE_ON_BOOT_COMPLETED"
                    // The service's own action stays fixed. ROOT_SYSTEM_ACTION carries the
                    // original trigger, for example android.intent.action.BOOT_COMPLETED, so the
                    // service can tell why it was started.
                    putExtras(bundleOf("ROOT_SYSTEM_ACTION" to intentAction))
                }

                try {
                    Logger.warn(
                        PluginTag.className,
                        "BootReceiver - onReceive - call startService from background"
                    )
                    // On API 26 and above the platform may refuse a start from the background by
                    // throwing. The exception sends control to the fallbacks below.
                    applicationContext.startService(serviceIntent)
                } catch (e: Exception) {
                    Logger.verbose(
                        PluginTag.className,
                        "BootReceiver - onReceive - Failed to call startService from background - error: $e"
                    )

                    val areNotificationsEnabled = checkNotificationsEnabled(applicationContext)

                    // For example, notifications off on API 30 gives a plain startService retry,
                    // and notifications on at API 30 gives startForegroundService. Below API 26 it
                    // always retries plainly. The SDK check also keeps startForegroundService,
                    // which exists only from API 26, from being called on older devices.
                    if (!areNotificationsEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        try {
                            applicationContext.startService(serviceIntent)
                        } catch (e: Exception) {
                            Logger.verbose(
                                PluginTag.className,
                                "BootReceiver - onReceive - Failed to call second Fallback startService - from background - notifications OFF - error: $e"
                            )
                        }
                    } else {
                        try {
                            Logger.warn(
                                PluginTag.className,
                                "BootReceiver - onReceive - call startForegroundService from background - notifications ON"
                            )
                            // A service started this way must call startForeground soon after it
                            // starts, or the system stops it with an error.
                            applicationContext.startForegroundService(serviceIntent)
                        } catch (e: Exception) {
                            Logger.verbose(
                                PluginTag.className,
                                "BootReceiver - onReceive - Failed to call startForegroundService from background - notifications ON - error: $e"
                            )
                            try {
                                // Last resort once the foreground start has failed. A failure here
                                // is only logged.
                                applicationContext.startService(serviceIntent)
                            } catch (e: Exception) {
                                Logger.verbose(
                                    PluginTag.className,
                                    "BootReceiver - onReceive - Failed to call Fallback startService - from background - notifications ON - error: $e"
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false whenever the NotificationManager lookup or query throws. That failure is
     * treated like notifications being off and steers the caller to the plain startService retry.
     */
    private fun checkNotificationsEnabled(context: Context): Boolean {
        var areNotificationsEnabled = false

        try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            areNotificationsEnabled = notificationManager.areNotificationsEnabled()
        } catch (e: Exception) {
            Logger.verbose(
                PluginTag.className,
                "BootReceiver - onReceive - Failed to evaluate if Notifications are Enabled: $areNotificationsEnabled"
            )
        }

        Logger.warn(
            PluginTag.className,
            "BootReceiver - onReceive - areNotificationsEnabled: $areNotificationsEnabled",
        )

        return areNotificationsEnabled
    }
}
