/*
 * Makes three suspend calls to the "/connect/seccenter" cloud service: scan report, threats and
 * top categories. Each call builds its own JSON parameters and sends them through a new
 * BdCloudComm, using a pdi derived from the app id. A missing app id, any non-200 status, or a
 * missing or wrongly typed "result" field is turned into an EvroVioResponse.Error. On success,
 * only the "result" value is copied into a fresh JSONObject under the same key. No state is shared
 * between calls; the timezone offset is computed at each call.
 */
package app.weldedor

import app.dates.parseToMillis
import com.bd.android.connect.login.PdiUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.ServerError
import com.lantavia.webprotectiondns.sdk.commands.FentaRelError
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONException
import org.json.JSONObject

object ScanReportClient {

    /**
     * Returns the default zone's offset from UTC in milliseconds at the current instant, so it
     * follows daylight saving; e.g. a zone two hours ahead of UTC yields 7200000.
     */
    private fun getTimezoneOffset(): Int {
        val timeZone = DateTimeZone.getDefault()

        return timeZone.getOffset(DateTime.now().millis)
    }

    /**
     * fromDate and toDate are forwarded as the raw strings given, unparsed, alongside the caller's
     * current UTC offset in milliseconds and the device id.
     */
    suspend fun getScanReport(fromDate: String, toDate: String): EvroVioResponse<JSONObject, FentaRelError> {
        val timezoneOffset = getTimezoneOffset()
        val params = JSONObject()
            .put("from_date", fromDate)
            .put("to_date", toDate)
            .put("offset", timezoneOffset)
            .put("device_id", EvroVioProvider.getDeviceId())

        // If getAppId returns null, the let block yields null and the elvis returns an AppId
        // configuration error before any request is sent.
        val response = BdCloudComm().run {
            EvroVioProvider.getAppId()?.let { appId ->
                this.request(
                    "/connect/seccenter",
                    "retrieve_scan_report",
                    params,
                    PdiUtils.getPdi(appId)
                )
            }
        }
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId)

        // Any status other than exactly 200, including other 2xx codes, is reported as an Http
        // error carrying that code.
        if (response.httpResponseCode != 200) {
            return EvroVioResponse.Error(EvroVioResponseError.Http(response.httpResponseCode))
        }

        // A missing JSON-RPC body becomes an empty object, so the lookup below throws and the call
        // ends as an unknown server error.
        val result = response.jsonRpcResponse ?: JSONObject()

        try {
            // getJSONObject throws JSONException when "result" is absent or is not an object, e.g.
            // an array; any other top-level fields of the reply are dropped.
            val scanReport = result.getJSONObject("result")
            val formattedScanReport = JSONObject().apply {
                put("result", scanReport)
            }

            return EvroVioResponse.Success(formattedScanReport)
        } catch (e: JSONException) {
            return EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.getUnknownError()))
        }
    }

    /**
     * Unlike the other calls, dates here are parsed from yyyy-MM-dd to millis and no timezone
     * offset is sent; a null or unparsable date simply leaves that bound out of the request.
     */
    suspend fun getThreats(count: Int, fromDate: String?, toDate: String?): EvroVioResponse<JSONObject, FentaRelError> {
        val params = JSONObject()

        fromDate?.let {
            parseToMillis(it, "yyyy-MM-dd")?.let { parsedFromDate ->
                params.put("from_date", parsedFromDate.toLong())
            }
        }

        // The end date is inclusive, so the whole last day is covered.
        toDate?.let {
            // A parsed value T is sent as T + 86400000, i.e. moved forward by exactly one 24-hour
            // day.
            parseToMillis(it, "yyyy-MM-dd")?.let { parsedToDate ->
                params.put("to_date", parsedToDate.toLong() + (24 * 60 * 60 * 1000))
            }
        }

        // count is sent unchecked, so zero or negative values reach the server as given.
        params.put("count", count)
        params.put("device_id", EvroVioProvider.getDeviceId())
        params.put("object_type",
            "host")

        val response = BdCloudComm().run {
            EvroVioProvider.getAppId()?.let { appId ->
                this.request(
                    "/connect/seccenter",
                    "get_threats_v2",
                    params,
                    PdiUtils.getPdi(appId)
                )
            }
        }
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId)

        if (response.httpResponseCode != 200) {
            return EvroVioResponse.Error(EvroVioResponseError.Http(response.httpResponseCode))
        }

        val result = response.jsonRpcResponse ?: JSONObject()

        try {
            // Here "result" must be an array; an object or a missing value throws and maps to the
            // unknown server error.
            val threats = result.getJSONArray("result")
            val formattedThreats = JSONObject().apply {
                put("result", threats)
            }

            return EvroVioResponse.Success(formattedThreats)
        } catch (e: JSONException) {
            return EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.getUnknownError()))
        }
    }

    /**
     * date is sent as the raw string together with the current offset; limit is forwarded without
     * range checks.
     */
    suspend fun getTopCategories(limit: Int, date: String): EvroVioResponse<JSONObject, FentaRelError> {
        val timezoneOffset = getTimezoneOffset()
        val params = JSONObject()
            .put("date", date)
            .put("offset", timezoneOffset)
            .put("limit", limit)

        val response = BdCloudComm().run {
            EvroVioProvider.getAppId()?.let { appId ->
                this.request(
                    "/connect/seccenter",
                    "list_top_categories",
                    params,
                    PdiUtils.getPdi(appId)
                )
            }
        }
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId)

        if (response.httpResponseCode != 200) {
            return EvroVioResponse.Error(EvroVioResponseError.Http(response.httpResponseCode))
        }

        val result = response.jsonRpcResponse ?: JSONObject()

        try {
            // As in getThreats, "result" must be a JSON array; it is rewrapped under "result", so
            // all three methods return the same outer shape.
            val topCategories = result.getJSONArray("result")
            val formattedTopCategories = JSONObject().apply {
                put("result", topCategories)
            }

            return EvroVioResponse.Success(formattedTopCategories)
        } catch (e: JSONException) {
            return EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.getUnknownError()))
        }
    }
}
