/*
 * Sends a batch of threats to the cloud security-center endpoint and maps the reply to a success
 * flag or an error. The body is {"threats": [...]} built from each Threat's JSON, sent along with
 * PdiUtils.getPdi for the app id. The HTTP code and the JSON-RPC result then decide which response
 * is returned.
 */
package threat.report

import com.bd.android.connect.login.PdiUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.ServerError
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ThreatReporter {

    /**
     * Report a list of threats to the cloud.
     * The list of threats is encapsulated in a JSON object and sent to the API.
     */
    suspend fun reportThreats(threats: List<Threat>): EvroVioResponse<Boolean, EvroVioError> {
        // Without an app id, it returns a configuration error before building JSON or sending
        // anything.
        val appId = EvroVioProvider.getAppId() ?: run {
            return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId)
        }

        // Create the JSON object for the request
        val jsonArray = JSONArray()
        // A JSONException from toJson escapes this suspend function instead of becoming an Error
        // response.
        threats.forEach { threat ->
            jsonArray.put(threat.toJson())
        }
        val jsonBody = JSONObject().apply {
            put("threats", jsonArray)
        }

        return BdCloudComm().request(
            "/connect/seccenter",
            "report_malware",
            jsonBody,
            PdiUtils.getPdi(appId)
        ).let { response ->
            when (response.httpResponseCode) {
                // With HTTP 200, the result is Success(true) only when result.status is 0; status
                // 1, for example, gives Success(false). A missing result object, including a null
                // response treated as {}, returns an unknown server error from the whole function.
                200 -> EvroVioResponse.Success(
                    (response.jsonRpcResponse ?: JSONObject()).let { json ->
                        try {
                            json.getJSONObject("result").getInt("status") == 0
                        } catch (e: JSONException) {
                            return EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.getUnknownError()))
                        }
                    })

                else -> EvroVioResponse.Error(EvroVioResponseError.Http(response.httpResponseCode))
            }
        }
    }
}
