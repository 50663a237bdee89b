/*
 * Relays push payloads from in-process broadcasts with action com.lantavia.fcm.intent.RECEIVE to a
 * PushNotificationListener. register stores the listener, adds the data scheme and authorities
 * from PushReceiverConfig to the filter and registers with LocalBroadcastManager. unregister
 * clears the listener and deregisters. onReceive drops intents that lack a context, an action or
 * extras, or that carry another action, and hands the extras bundle to the listener.
 */
package com.lantavia.evrovio.datasource.services.receivers

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lantavia.evrovio.model.push.receiver.PushReceiverConfig
import app.evrovio.PluginTag
import app.evrovio.Logger
import app.push.PushNotificationListener

/**
 *
 * The [BroadcastReceiver] subclass that handles the push notifications trigger.
 * The [BroadcastReceiver] is dynamically registered and unregistered using the given [PushReceiverConfig] details.
 *
 * @property [receiverListener] [PushNotificationListener] the listener for delivering push notifications
 * @property [registered] represents that this instance [BroadcastReceiver] has been registered or not
 *
 * @property [intentFilter] represents instance of [IntentFilter] for whichever action we subscribe to
 *
 */

class EvrovioPushNotificationsReceiver : BroadcastReceiver() {

    /**
     * Null before register and after unregister. While null, onReceive logs payloads and then
     * discards them.
     */
    private var receiverListener: PushNotificationListener? = null
    private var registered = false

    companion object PushNotificationsReceiverCompanion {
        /**
         * Held in the companion, so every instance shares one filter. Schemes and authorities
         * added by any register call stay on it for all later registrations.
         */
        private val intentFilter: IntentFilter = IntentFilter("com.lantavia.fcm.intent.RECEIVE")
    }

    @SuppressLint("WrongConstant")
    internal fun register(
        applicationContext: Context,
        pushReceiverConfig: PushReceiverConfig,
        receiverListener: PushNotificationListener?
    ) {
        // A call made while already registered is ignored, including its listener and config.
        if (!registered) {
            this.receiverListener = receiverListener

            intentFilter.apply {
                // With a scheme added, the filter matches only intents whose data URI uses that
                // scheme, and one of the listed authorities if any are added.
                addDataScheme(pushReceiverConfig.intentFilterDataSchema)
                for (authority in pushReceiverConfig.intentFilterDataAuthorities) {
                    // Authorities with a null or empty host are skipped. If none remain, only the
                    // scheme is matched.
                    if (!authority.host.isNullOrEmpty()) {
                        addDataAuthority(authority.host, authority.port)
                    }
                }
            }

            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(this, intentFilter)
            registered = true
            Logger.debug(PluginTag.className, "Registered push notifications broadcast receiver with config: $pushReceiverConfig")
        }
    }

    /**
     * Runs whether or not the receiver is registered. Afterwards, register accepts a new listener
     * and config.
     */
    fun unregister(applicationContext: Context) {
        receiverListener = null
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(this)
        registered = false
        Logger.debug(PluginTag.className, "Unregistered push notifications broadcast receiver")
    }

    fun isRegistered(): Boolean {
        return registered
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        Logger.warn(
            PluginTag.className,
            "onReceive - intent action received - action: ${intent?.action}: extra:${intent?.extras}"
        )

        if (context == null || intent == null) {
            return
        }

        val action = intent.action
        if (action.isNullOrEmpty()) {
            return
        }

        // The listener only ever receives the extras bundle, so an intent without extras is
        // dropped.
        if (intent.extras == null) {
            return
        }
        // Checks the action again here, independent of the filter.
        if (intent.action != "com.lantavia.fcm.intent.RECEIVE") {
            return
        } else {
            Logger.warn(
                PluginTag.className,
                "onReceive - Push Notification action received"
            )
            // obtain extras
            val receivedExtras = intent.extras
            receivedExtras?.apply {
                Logger.warn(
                    PluginTag.className,
                    "onReceive - Push Notification payload: $receivedExtras"
                )
                // A payload that arrives with no listener set is logged but delivered nowhere.
                receiverListener?.apply {
                    onNotification(receivedExtras)
                }
            }
        }
    }
}
