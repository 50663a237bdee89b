/*
 * Schedules a daily periodic task whose broadcast action KeepAliveReceiver handles, and on each
 * run posts one ProductKeepAliveEvent per subscribed app ID to the default EventBus. start and
 * stop create and cancel the schedule. The stored scheduler reference doubles as the started flag,
 * so isStarted is true only after a start that obtained a scheduler instance and before the next
 * stop. Fields from a registered KeepAliveExtraData are merged into every event.
 */
package com.lantavia.karma.keepalive

import android.content.Context
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.BDUtils
import com.bd.android.shared.extensions.isNotNullOrEmpty
import com.bd.android.shared.scheduler.BDTaskScheduler
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

object ProductKeepAliveHandler {
    const val ACTION_DAILY_KEEP_ALIVE = "com.lantavia.karma.intent.action.DAILY_KEEP_ALIVE_ALARM"
    const val EVENT_PRODUCT_KEEP_ALIVE = "bd_product_keep_alive"
    private const val TAG = "ProductKeepAliveHandler"
    private const val KEEP_ALIVE_REQ_CODE = 112
    private const val FIELD_COMMERCIAL_ID = "commercial_id"
    private const val FIELD_PROVIDER_ID = "provider_id"
    private const val FIELD_ORGANIZATION_NAME = "organization_name"
    const val FIELD_APP_ID = "app_id"
    private const val FIELD_IS_ROOT = "is_root"
    /**
     * Stays null if getInstance returns null, which leaves isStarted false.
     */
    private var bdTaskScheduler: BDTaskScheduler? = null
    private var extraData: KeepAliveExtraData? = null

    private fun scheduleKeepAliveRequest(context: Context) {
        bdTaskScheduler = BDTaskScheduler.getInstance(context)?.apply {
            schedulePeriodicTask(
                KEEP_ALIVE_REQ_CODE,
                ACTION_DAILY_KEEP_ALIVE,
                null,
                TimeUnit.DAYS.toSeconds(1),
                TimeUnit.HOURS.toSeconds(1),
                true,
                false
            )
        }
    }

    fun setExtraData(extra: KeepAliveExtraData? = null) {
        extraData = extra
    }

    private fun unscheduleKeepAliveRequest() {
        // Cancels by action string, then clears the reference so isStarted becomes false; calling
        // stop before start does nothing.
        bdTaskScheduler?.cancelPeriodicTask(ACTION_DAILY_KEEP_ALIVE)
        bdTaskScheduler = null
    }

    fun isStarted() = bdTaskScheduler != null

    fun start(context: Context) {
        scheduleKeepAliveRequest(context)
    }

    fun stop() {
        unscheduleKeepAliveRequest()
    }

    fun trackProductKeepAlive() {
        // Without an initialized SubscriptionManager no app IDs can be read, so nothing is posted.
        if (!SubscriptionManager.isInitialized()) {
            BDUtils.logDebugError(TAG, "SubscriptionManager is not initialized for keep alive")
            return
        }

        SubscriptionManager.getInstance().appIds.forEach { appId ->
            EventBus.getDefault().post(ProductKeepAliveEvent(buildMap {
                put(FIELD_APP_ID, appId)
                // Commercial ID is added only when it is non-null and not empty, while provider
                // and organization are added whenever they are non-null, even if empty.
                SubscriptionManager.getInstance().getCommercialId(appId)?.let { commercialId ->
                    if (commercialId.isNotNullOrEmpty()) put(
                        FIELD_COMMERCIAL_ID,
                        commercialId
                    )
                }
                ConnectAccountUtils.getProviderId()?.let { providerId ->
                    put(FIELD_PROVIDER_ID, providerId)
                }
                ConnectAccountUtils.getOrganizationName()?.let { organizationName ->
                    put(FIELD_ORGANIZATION_NAME, organizationName)
                }

                put(FIELD_IS_ROOT, BDUtils.isRooted().toString())
                // Values are converted with toString, so a null value becomes the text "null", and
                // an extra key overwrites a built-in field with the same name.
                extraData?.getExtraData()?.let { data ->
                    data.keys.forEach {
                        put(it, data[it].toString())
                    }
                }
            }))
        }
    }
}
