/*
 * Sends issue data to a remote issues-management route and wraps a stored first-manual-scan flag.
 * The add and remove paths both build a JSON body with the list under an "issues" key and pass it
 * to ProductInfoProvider.sendRequest with action "add" or "remove". A callback then logs the
 * response code and text. Errors during building or sending are caught and logged rather than
 * thrown. The scan-flag methods pass straight through to SettingsStore with a debug log, and no
 * call order among methods is required.
 */
package fennolix

import app.auth.login.ProductInfoProvider
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.offline.events.SettingsStore
import com.lantavia.evrovio.model.issues_mgmt.FennoLixItem
import com.lantavia.evrovio.model.issues_mgmt.FennoLixType
import com.squareup.moshi.Moshi
import org.json.JSONArray
import org.json.JSONObject

internal class FennoLixService(private val moshi: Moshi, private val settingsStore: SettingsStore, private val service: ProductInfoProvider) {

    /**
     * Nothing short-circuits on empty input, so an empty list still posts a body of {"issues":[]}.
     */
    fun addIssues(issues: List<FennoLixItem>) {
        try {
            val issuesJsonArray = JSONArray()
            issues.forEach { item ->
                val json = JSONObject(moshi.adapter(FennoLixItem::class.java).toJson(item))
                issuesJsonArray.put(json)
            }

            val postData = JSONObject().apply {
                put("issues", issuesJsonArray)
            }

            Logger.debug("${PluginTag.getClassName()} cloudRequest", "Native Added Issues items: $postData")
            // The response passed to the block may be null; the safe calls then log null for both
            // code and text instead of throwing.
            service.sendRequest(
                baseURL = "https://cloud-service.example/",
                route = "connect/issues_mgmt",
                action = "add",
                postData = postData,
                block = { response ->
                    val responseCode = response?.httpResponseCode
                    val message = response?.plainTextResponse

                    Logger.debug(
                        "${PluginTag.getClassName()} cloudRequest",
                        "Native Added Issues items response code: $responseCode, plainTextResponse: $message"
                    )
                }
            )
        } catch (ex: Exception) {
            // Any exception from serializing or requesting ends here, so the caller gets no result
            // or error back from this method.
            Logger.info(
                "${PluginTag.getClassName()} cloudRequest",
                "IssuesManagementService - Failed - Native Add to Issues Mgmt items with error: $ex"
            )
        }
    }

    /**
     * Reads the stored flag on every call; nothing is cached in this class.
     */
    fun isFirstManualScanCompleted(): Boolean {
        val hasPerformedScan = settingsStore.isFirstManualScanCompleted()

        Logger.debug(PluginTag.getClassName(), "isAntimalwareFirstManualScanCompleted: $hasPerformedScan")
        return hasPerformedScan
    }

    /**
     * Clears the flag that setFirstManualScanCompleted sets, so a later isFirstManualScanCompleted
     * reads the store's cleared state.
     */
    fun resetFirstManualScanCompleted() {
        Logger.debug(PluginTag.getClassName(), "resetAntimalwareFirstManualScanCompleted")
        settingsStore.clearFirstManualScanCompleted()
    }

    fun removeIssueTypes(issues: List<FennoLixType>) {
        try {
            // Unlike addIssues, only each type's code is sent, so the remove body is a flat array
            // of codes under "issues".
            val issuesJSONArray = JSONArray()
            issues.forEach { issue ->
                issuesJSONArray.put(issue.code)
            }

            val postData = JSONObject().apply {
                put("issues", issuesJSONArray)
            }

            Logger.debug("${PluginTag.getClassName()} cloudRequest", "Native Removed Issues Types: $postData")
            service.sendRequest(
                baseURL = "https://cloud-service.example/",
                route = "connect/issues_mgmt",
                action = "remove",
                postData = postData,
                block = { response ->
                    val responseCode = response?.httpResponseCode
                    val message = response?.plainTextResponse

                    Logger.debug(
                        "${PluginTag.getClassName()} cloudRequest",
                        "Native Removed Issues Types response code: $responseCode, plainTextResponse: $message"
                    )
                }
            )
        } catch (ex: Exception) {
            // As in addIssues, failures are logged at info level and not rethrown.
            Logger.info(
                "${PluginTag.getClassName()} cloudRequest",
                "IssuesManagementService - Failed - Native Remove from Issues Mgmt items with error: $ex"
            )
        }
    }

    fun setFirstManualScanCompleted() {
        Logger.debug(PluginTag.getClassName(), "setAntimalwareFirstManualScanCompleted")
        settingsStore.setFirstManualScanCompleted()
    }
}
