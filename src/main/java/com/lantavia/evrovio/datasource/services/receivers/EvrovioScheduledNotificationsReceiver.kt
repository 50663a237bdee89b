package com.lantavia.evrovio.datasource.services.receivers

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.evrovio.PluginTag
import app.evrovio.Logger
import app.push.ScheduledNotificationListener

/**
 *
 * The [BroadcastReceiver] subclass that handles the [AlarmManagerGlobalReceiver] notification triggers and all subscribed clients' calls to start and stop engagement scheduled notifications listening.
 * Once a clients creates a call to register to start listening for scheduled notifications triggers, it dynamically registered this broadcast receiver instance for this client.
 * Once a notification is received, the [receiverListener] will be informed (on its onScheduledNotification method) which its destined method will be called on the client side.
 *
 *
 * @property [receiverListener] [ScheduledNotificationListener] the listener for delivering scheduled notifications
 * @property [registered] represents that this instance [BroadcastReceiver] has been registered or not
 *
 */

class EvrovioScheduledNotificationsReceiver : BroadcastReceiver() {

    private var receiverListener: ScheduledNotificationListener? = null
    private var registered = false

    companion object ScheduledNotificationsReceiverCompanion

    /**
     * The listener is set only on the first registration. Later calls keep the existing listener
     * until unregister.
     */
    @SuppressLint("WrongConstant")
    fun register(
        applicationContext: Context,
        receiverListener: ScheduledNotificationListener?
    ) {
        if (!registered) {
            this.receiverListener = receiverListener

            // The action matches the one AlarmManagerGlobalReceiver forwards through
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(this, IntentFilter("ENGAGEMENT_SCHEDULED_NOTIFICATIONS_INTENT_ACTION"))
            registered = true
            Logger.debug(PluginTag.className, "Registered engagement scheduled notifications broadcast receiver")
        }
    }

    /**
     * Clears the listener and resets the flag before unregistering, so a later register call
     * starts fresh.
     */
    fun unregister(applicationContext: Context) {
        receiverListener = null
        registered = false
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(this)
        Logger.debug(PluginTag.className, "Unregistered engagement scheduled notifications broadcast receiver")
    }

    fun isRegistered(): Boolean {
        return registered
    }

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        Logger.warn(PluginTag.className, "EngagementScheduledNotificationsReceiver onReceive: received scheduled notification")
        when (intent.action) {
            "ENGAGEMENT_SCHEDULED_NOTIFICATIONS_INTENT_ACTION" -> {
                // The extras may be null, because AlarmManagerGlobalReceiver forwards the intent
                // even without notification data. Nothing is delivered if no listener is set.
                receiverListener?.onScheduledNotification(intent.extras)
            }
        }
    }
}
