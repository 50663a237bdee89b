/*
 * Decides when to show a prompt for deploying the app to another device, and fetches a shareable
 * link for it. The prompt state is an integer status kept in app settings, together with two
 * timestamps. Statuses 0 and 1 are timed waits and 2 means no more prompts. isDeployPromptDue
 * reads that state, while updateDeployState and startDeploy move the status forward.
 * updateDeployLink fetches a link on a background scope and posts it to a LiveData that callers
 * observe through deployLink.
 */
package app.deploy

import androidx.lifecycle.LiveData
import app.attrs.AppServices
import app.cloud2.CloudCommWrapper
import androidx.lifecycle.MutableLiveData
import com.bd.android.connect.login.ConnectLoginHelper
import com.lantavia.security.AppConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object DeployRepository {
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later updateDeployLink
     * calls still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    data class DeployLink(val link: String, val validityHours: Int)

    private val deployLinks = MutableLiveData<DeployLink>()

    // Whole days elapsed since the timestamp; 0 for unset or future timestamps
    private fun daysSince(ts: Long): Long {
        val now = System.currentTimeMillis()
        // A ts six days back gives 6. A ts of 0, or one not before now, gives 0, so an unset
        // timestamp never makes the prompt due.
        return if (ts in 1 until now) TimeUnit.MILLISECONDS.toDays(now - ts) else 0L
    }

    fun isDeployPromptDue(): Boolean {
        if (!AppServices.getSettings().isDeployEnabled()) {
            return false
        }

        return AppServices.getSettings().run {
            when (deployStatus) {
                // Status 0 waits 5 days from the initial countdown and status 1 waits 20 days from
                // the reminder. Any other status is never due.
                0 -> daysSince(deployInitialCountdownTimestamp) >= 5
                1 -> daysSince(deployReminderTimestamp) >= 20
                else -> false
            }
        }
    }

    fun updateDeployState() {
        val settings = AppServices.getSettings()

        // Status 0 moves to 1 with a fresh reminder timestamp, or straight to 2 when the reminder
        // is skipped. Statuses 1 and 2 end at 2, and unknown values are left unchanged.
        when (settings.deployStatus) {
            0 -> {
                if (settings.shouldSkipDeployReminder()) {
                    settings.deployStatus = 2
                } else {
                    settings.deployStatus = 1
                    settings.updateDeployReminderTimestamp()
                }
            }
            1 -> settings.deployStatus = 2
            2 -> settings.deployStatus = 2
        }
    }

    val deployStatus: Int
        get() = AppServices.getSettings().deployStatus

    /** Whether the app offers deploying to another device. */
    fun isDeployAllowed(): Boolean = AppServices.getSettings().isDeployEnabled()

    /** The link was shared: the deploy prompt is not shown again. */
    fun startDeploy() {
        AppServices.getSettings().deployStatus = 2
    }

    val deployLink: LiveData<DeployLink>
        get() = deployLinks

    fun updateDeployLink() {
        scope.launch {
            deployLinks.postValue(generateDeployLink())
        }
    }

    private suspend fun generateDeployLink(): DeployLink {
        return withContext(Dispatchers.IO) {
            val connectObject: JSONObject? = ConnectLoginHelper.getConnectSource(AppConfig.fullConnectAppId)
            val request = JSONObject().apply {
                put("type", "production")
            }
            val communicationWrapper = CloudCommWrapper()
            val sendRequest = communicationWrapper.sendJsonRpc(
                "connect/download_agent",
                "get_share_link",
                request,
                connectObject
            )
            if (sendRequest.statusCode == 200) {
                // A 200 reply without a result object, or any other status, yields an empty link
                // with 0 hours. Validity comes in seconds and is truncated to hours, so 5400
                // becomes 1.
                sendRequest.resultObject?.let { resultObject ->
                    DeployLink(
                        resultObject.optString("link"),
                        TimeUnit.SECONDS.toHours(resultObject.optLong("validity")).toInt()
                    )
                } ?: DeployLink("", 0)
            } else {
                DeployLink("", 0)
            }
        }
    }
}
