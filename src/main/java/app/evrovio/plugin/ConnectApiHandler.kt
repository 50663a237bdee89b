/*
 * Routes Flutter method calls for cloud requests to a ProductInfoProvider and reports each
 * response back through the method channel result. resolveMethodCall maps the method name to
 * ConnectApiMethods, reads host, service, method and params from the call arguments on an IO
 * coroutine, and hands them to either cloudRequest or doRest. Both callbacks turn the response
 * into success with its plain text or into an error keyed by EvrovioCommonErrorType. The method
 * returns before the request finishes, so the result is answered later from the callback.
 */
package app.evrovio.plugin

import app.auth.login.ProductInfoProvider
import app.evrovio.Logger
import app.evrovio.PluginTag
import com.lantavia.evrovio.model.error.EvrovioCommonErrorType
import com.lantavia.evrovio.model.method.commands.ConnectApiMethods
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class ConnectApiHandler(
    private val service: ProductInfoProvider
) : MethodCallHandler {

    override fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        externalScope: CoroutineScope,
    ): Boolean {
        // Unknown method names map to NOT_SUPPORTED; returning false tells the caller this handler
        // did not take the call.
        val method = ConnectApiMethods.fromString(methodName = call.method)
        if (method == ConnectApiMethods.NOT_SUPPORTED) return false

        when (method) {
            ConnectApiMethods.CLOUD_REQUEST -> {
                externalScope.launch(Dispatchers.IO) {
                    // Missing or non-String arguments fall back to an empty string rather than
                    // failing the call.
                    val host: String = call.argument<Any>("host") as? String ?: ""
                    val serviceName: String = call.argument<Any>("service") as? String ?: ""
                    val method: String = call.argument<Any>("method") as? String ?: ""
                    val params: Map<*, *>? = call.argument<Any>("params") as? Map<*, *>
                    // Params that are absent or not a map become an empty JSON object, so the
                    // provider receives a JSONObject in every case.
                    val jsonParams = if (params != null) JSONObject(params) else JSONObject()
                    service.cloudRequest(
                        host, serviceName, method, jsonParams
                    ) { response ->
                        Logger.warn(
                            "${PluginTag.className} cloudRequest",
                            "response code: ${response?.httpResponseCode}, plainTextResponse: ${response?.plainTextResponse}"
                        )
                        // Outcome mapping: a null response gives UNKNOWN_ERROR with a fixed
                        // message; HTTP 200 with plain text gives success with that text; 200
                        // without text gives UNKNOWN_ERROR carrying the JSON-RPC error code; any
                        // other status, e.g. 404, gives HTTP with the message "HTTP error code
                        // 404".
                        response?.let {
                            when (val httpCode = response.httpResponseCode) {
                                200 -> {
                                    if (response.plainTextResponse != null) {
                                        result.success(response.plainTextResponse)
                                    } else {
                                        result.error(
                                            EvrovioCommonErrorType.UNKNOWN_ERROR.code,
                                            "Error code ${response.errorCodeFromJsonRPC}",
                                            null
                                        )
                                    }
                                }

                                else -> result.error(
                                    EvrovioCommonErrorType.HTTP.code,
                                    "HTTP error code $httpCode", null
                                )
                            }
                        } ?: result.error(EvrovioCommonErrorType.UNKNOWN_ERROR.code, "Error code -152", null)
                    }
                }
            }

            ConnectApiMethods.CLOUD_REQUEST_DO_REST -> {
                externalScope.launch(Dispatchers.IO) {
                    val host: String = call.argument<Any>("host") as? String ?: ""
                    val serviceName: String = call.argument<Any>("service") as? String ?: ""
                    val method: String = call.argument<Any>("method") as? String ?: ""
                    val params: Map<*, *>? = call.argument<Any>("params") as? Map<*, *>
                    val jsonParams = if (params != null) JSONObject(params) else JSONObject()
                    // The doRest argument is passed as the getTca flag and is false when absent or
                    // not a Boolean.
                    val getTca = call.argument<Any>("doRest") as? Boolean ?: false
                    service.doRest(
                        host, serviceName, method, jsonParams, getTca
                    ) { response ->
                        externalScope.launch(Dispatchers.Main) {
                            // The reply is posted to the main thread via Dispatchers.Main, where
                            // Flutter expects method channel results; the outcome mapping matches
                            // the CLOUD_REQUEST branch.
                            Logger.warn(
                                "${PluginTag.className} cloudRequestDoRest",
                                "response code: ${response?.httpResponseCode}, plainTextResponse: ${response?.plainTextResponse}"
                            )
                            response?.let {
                                when (val httpCode = response.httpResponseCode) {
                                    200 -> {
                                        if (response.plainTextResponse != null) {
                                            result.success(response.plainTextResponse)
                                        } else {
                                            result.error(
                                                EvrovioCommonErrorType.UNKNOWN_ERROR.code,
                                                "Error code ${response.errorCodeFromJsonRPC}",
                                                null
                                            )
                                        }
                                    }

                                    else -> result.error(
                                        EvrovioCommonErrorType.HTTP.code,
                                        "HTTP error code $httpCode", null
                                    )
                                }
                            } ?: result.error(EvrovioCommonErrorType.UNKNOWN_ERROR.code, "Error code -152", null)
                        }
                    }
                }
            }
            else -> return false
        }
        // True means the call was claimed, even though the reply arrives later from the provider
        // callback.
        return true
    }
}
