/*
 * Forwards the scan and protection lifecycle callbacks of ProtectionSettings to a single lazily
 * created CommandsManager as "scan" messages tagged with AppConfig.fullConnectAppId. Scheduling,
 * progress display and result storage go to AntimalwareHelper or AppSettings, and protection
 * toggles add or remove issues in IssuesManager. Only showScanResult waits for a cloud
 * acknowledgement before telling the scan service it is complete.
 */
package app.attrs

import android.content.Context
import app.cloud2.CloudResponse
import app.commands.CommandsManager
import app.detection.ProtectionSettings
import app.issues2.IssuesManager
import app.scanner.DetectionResult
import com.bd.android.shared.BDUtils
import com.bd.android.shared.Callback
import com.lantavia.android.common.scanner.services.ScanBackgroundService
import com.lantavia.security.AppConfig
import com.lantavia.security.antimalware.AntimalwareHelper
import org.json.JSONObject

class ScanCallbackHandler : ProtectionSettings {

    /**
     * The manager is built from the context of the first call that needs it; contexts passed to
     * later calls are not used to rebuild it.
     */
    private fun getCommandsManager(context: Context): CommandsManager {
        if (commandsManager == null) {
            commandsManager = CommandsManager(context)
        }
        return commandsManager!!
    }

    /**
     * Turns a cloud acknowledgement of the status message into the scan service's completion
     * callback.
     */
    private class ScanAckCallback constructor(val listener: ScanBackgroundService.ScanCompletionListener) :
        CommandsManager.RegistrationListener {
        override fun onAck(response: CloudResponse) {
            BDUtils.logDebug(ScanAckCallback::class.java.simpleName, "onAck: reportScanStatus -> stopScan()")
            listener.onComplete()
        }

        /**
         * Errors are ignored, so onComplete is not called for this status report when the
         * acknowledgement fails.
         */
        override fun onAckError(error: String) {}
    }

    private var commandsManager: CommandsManager? = null

    override fun handleScanCommand(context: Context, taskSummary: JSONObject) {
        val connectAppId = AppConfig.fullConnectAppId
        getCommandsManager(context).sendTaskSummary("scan", taskSummary, connectAppId, null)
    }

    /**
     * Reports the scan as "idle" and completes the listener only after the cloud acknowledges it.
     */
    override fun showScanResult(context: Context, scanCallback: ScanBackgroundService.ScanCompletionListener) {
        val connectAppId = AppConfig.fullConnectAppId
        getCommandsManager(context).sendStatus(
            "scan", "idle", connectAppId,
            ScanAckCallback(scanCallback)
        )
    }

    /**
     * Reports "running" with no acknowledgement callback.
     */
    override fun startProtection(context: Context) {
        reportScanStatus(context, "running")
    }

    override fun scheduleScan(context: Context, scanType: Int) {
        AntimalwareHelper.scheduleScan(context, scanType)
    }

    override fun stopProtection(context: Context) {
        reportScanStatus(context, "idle")
    }

    override fun scanPackages(context: Context, resultScan: List<DetectionResult>) {
        AntimalwareHelper.saveScanResults(resultScan, context)
    }

    /**
     * Overwrites the stored detection results with the given list, whatever it contains.
     */
    override fun removeScanPackages(resultScan: List<DetectionResult>) {
        AppSettings.getInstance().detectionResults = resultScan
    }

    /**
     * Turning it off adds issue 4, and turning it on removes it.
     */
    override fun setRealTimeProtection(isOn: Boolean) {
        updateIssueState(isOn, 4)
    }

    /**
     * Turning it off adds issue 3, and turning it on removes it.
     */
    override fun setUpdateProtection(ton: Boolean) {
        updateIssueState(ton, 3)
    }

    override fun showProgress(context: Context, scanProgress: Int, totalApps: Int) {
        AntimalwareHelper.showScanProgress(context, scanProgress, totalApps)
    }

    private fun reportScanStatus(context: Context, type: String) {
        val connectAppId = AppConfig.fullConnectAppId
        getCommandsManager(context)
            .sendStatus("scan", type, connectAppId, null)
    }

    /**
     * If no IssuesManager instance exists yet, the change is not applied and an error goes to
     * Callback instead.
     */
    private fun updateIssueState(isOn: Boolean, issueType: Int) {
        val issuesManager = IssuesManager.peekInstance()
        if (issuesManager != null) {
            if (!isOn) {
                issuesManager.addIssue(issueType)
            } else {
                issuesManager.removeIssue(issueType)
            }
        } else {
            Callback.get().onError(Exception("cannot find IssueManager instance"))
        }
    }
}
