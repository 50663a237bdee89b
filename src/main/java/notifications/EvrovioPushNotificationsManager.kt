package notifications

import android.content.Intent
import android.os.Bundle
import app.dataflow.DataFlowRouter
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.push.PushNotificationListener
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.push.AppFields
import com.lantavia.evrovio.model.push.EvrovioPushNotification
import com.lantavia.evrovio.model.push.PushNotificationsConfig
import com.lantavia.evrovio.model.push.UserFields
import com.lantavia.evrovio.model.push.receiver.PushReceiverConfig
import com.squareup.moshi.Moshi

/**
 * The pushes for the app: the receiver config the start intent carries ("pushReceiverConfig"),
 * and, once the app has registered for pushes, each received push (its "app_fields" and
 * "user_fields" JSON extras) sent on the data flow as an EvrovioPushNotification.
 */
class EvrovioPushNotificationsManager(
    private val moshi: Moshi,
    private val dataFlowRouter: DataFlowRouter
) : PushNotificationListener {
    private var pushNotificationsConfig: PushNotificationsConfig? = null

    fun getPushReceiverConfig(intent: Intent): PushReceiverConfig? =
        intent.getStringExtra("pushReceiverConfig")?.let {
            try {
                moshi.adapter(PushReceiverConfig::class.java).fromJson(it)
            } catch (e: Exception) {
                Logger.error(PluginTag.className, "PushReceiverConfig parse error", e)
                null
            }
        }

    fun registerPushNotifications(pushNotificationsConfig: PushNotificationsConfig) {
        this.pushNotificationsConfig = pushNotificationsConfig
    }

    override fun onNotification(pushNotificationPayload: Bundle?) {
        if (pushNotificationsConfig == null) {
            Logger.debug(PluginTag.className, "Push notification before the app registered for pushes - dropped")
            return
        }
        val appFields = pushNotificationPayload?.getString("app_fields")?.let {
            try {
                moshi.adapter(AppFields::class.java).fromJson(it)
            } catch (e: Exception) {
                Logger.error(PluginTag.className, "Push notification app_fields parse error - dropped", e)
                return
            }
        } ?: return
        val userFields = pushNotificationPayload.getString("user_fields")?.let {
            try {
                moshi.adapter(UserFields::class.java).fromJson(it)
            } catch (e: Exception) {
                Logger.error(PluginTag.className, "Push notification user_fields parse error - dropped", e)
                return
            }
        }
        dataFlowRouter.onEventReceived(
            EventContainerModel(timestamp = System.currentTimeMillis(), event = EvrovioPushNotification(appFields, userFields)),
            false
        )
    }
}
