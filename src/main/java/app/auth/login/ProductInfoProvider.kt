package app.auth.login

import com.bd.android.connect.login.PdiUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.bd.android.shared.velroro.BdCloudCommResponse
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import org.json.JSONObject

/**
 * The plugin's raw calls to the product's cloud: a JSON-RPC method of a service on a host, sent
 * as this device (the connect source of the app id), or a REST call of a service path. Each
 * answer goes to the callback, null when the app id is not known yet.
 */
object ProductInfoProvider {

    private fun client(host: String) = BdCloudComm().apply { setServerName(host) }

    private fun connectSource(): JSONObject? = EvroVioProvider.getAppId()?.let { PdiUtils.getPdi(it) }

    fun cloudRequest(
        host: String,
        service: String,
        method: String,
        params: JSONObject,
        callback: (BdCloudCommResponse?) -> Unit
    ) {
        val connectSource = connectSource() ?: return callback(null)
        callback(client(host).request(service, method, params, connectSource))
    }

    /**
     * params are the body of the call to service/method; with getTca the device's connect source
     * goes with them.
     */
    fun doRest(
        host: String,
        service: String,
        method: String,
        params: JSONObject,
        getTca: Boolean,
        callback: (BdCloudCommResponse?) -> Unit
    ) {
        val body = if (getTca) {
            val connectSource = connectSource() ?: return callback(null)
            JSONObject(params.toString()).put("connect_source", connectSource)
        } else {
            params
        }
        callback(client(host).request("$service/$method", body))
    }

    fun sendRequest(
        baseURL: String,
        route: String,
        action: String,
        postData: JSONObject,
        block: (BdCloudCommResponse?) -> Unit
    ) = cloudRequest(baseURL, route, action, postData, block)
}
