/*
 * Sends cloud requests through one BdCloudComm instance and attaches a connect_source object
 * naming the app, device and user. Defaults come once, at construction, from the PDI lookup for
 * the app id. A caller may override the app and device ids with its own connect_source node.
 * Non-REST calls pass that object as a separate argument, while REST calls merge it into a copied
 * body.
 */
package app.cloud

import com.bd.android.shared.velroro.BdCloudComm
import com.bd.android.shared.velroro.BdCloudCommResponse
import org.json.JSONException
import org.json.JSONObject

class CloudRequestClient(appId: String) {
    private val m_CloudComm: BdCloudComm = BdCloudComm()
    /**
     * May be null; when present it is read with getString, so it must hold app_id, device_id and
     * user_token or a JSONException is thrown.
     */
    private var m_defaultParams: JSONObject? = com.bd.android.connect.login.PdiUtils.getPdi(appId)

    // Overrides the default app and device ids with those in the caller's connect_source node, if any.
    @Throws(JSONException::class)
    private fun buildConnectSource(params: JSONObject?): JSONObject? {
        val connectSource = JSONObject()
        if (params != null && params.has(CONNECT_SOURCE_NODE)) {
            // Throws ClassCastException if the caller's node is not a JSON object.
            val source = params.get(CONNECT_SOURCE_NODE) as JSONObject
            val defaultsForAppId = this.m_defaultParams
            val defaultAppId: String? = if (defaultsForAppId != null) {
                defaultsForAppId.getString(CONNECT_SOURCE_APP_ID)
            } else {
                null
            }
            connectSource.putOpt(CONNECT_SOURCE_APP_ID, source.optString(CONNECT_SOURCE_APP_ID, defaultAppId))
            val defaultsForDeviceId = this.m_defaultParams
            val defaultDeviceId: String? = if (defaultsForDeviceId != null) {
                defaultsForDeviceId.getString(CONNECT_SOURCE_DEVICE_ID)
            } else {
                null
            }
            connectSource.putOpt(CONNECT_SOURCE_DEVICE_ID, source.optString(CONNECT_SOURCE_DEVICE_ID, defaultDeviceId))
            val defaultsForToken = this.m_defaultParams
            // The user token always comes from the defaults, never from the caller's node.
            connectSource.put(CONNECT_SOURCE_USER_TOKEN, if (defaultsForToken != null) defaultsForToken.getString(CONNECT_SOURCE_USER_TOKEN) else null)
        }
        // Empty means either no caller node or all values null; both cases fall back to the
        // defaults, which may themselves be null.
        return if (connectSource.length() == 0) this.m_defaultParams else connectSource
    }

    @Throws(JSONException::class)
    private fun buildParams(params: JSONObject?, skipConnectSource: Boolean): JSONObject {
        val result = JSONObject()
        if (params != null) {
            val keys = params.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Shallow copy, so adding connect_source below leaves the caller's object
                // unchanged.
                result.put(key, params.get(key))
            }
        }
        if (!skipConnectSource) {
            // Replaces any caller connect_source with the merged one; a null result removes the
            // key from the copy.
            result.put(CONNECT_SOURCE_NODE, buildConnectSource(params))
        }
        return result
    }

    // REST requests carry connect_source inside the body; other requests pass it separately.
    @Throws(JSONException::class)
    fun request(
        service: String,
        method: String,
        params: JSONObject?,
        doRest: Boolean = false,
        skipConnectSource: Boolean = false
    ): BdCloudCommResponse {
        if (!doRest) {
            var connectSource: JSONObject? = null
            if (!skipConnectSource) {
                connectSource = buildConnectSource(params)
            }
            // params goes unchanged; connectSource stays null when skipped.
            return this.m_CloudComm.request(service, method, params, connectSource)
        }
        var path = service
        if (method.length > 0) {
            // For example, service "user" with method "info" gives "user/info"; an empty method
            // leaves "user".
            path = service + "/" + method
        }
        return this.m_CloudComm.request(path, buildParams(params, skipConnectSource))
    }

    fun setServerName(serverName: String) {
        this.m_CloudComm.setServerName(serverName)
    }

    companion object {
        private const val CONNECT_SOURCE_APP_ID = "app_id"
        private const val CONNECT_SOURCE_DEVICE_ID = "device_id"
        private const val CONNECT_SOURCE_NODE = "connect_source"
        private const val CONNECT_SOURCE_USER_TOKEN = "user_token"
    }
}
