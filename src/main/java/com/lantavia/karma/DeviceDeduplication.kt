/*
 * Holds const string constants, an EVENT_NAME and four more strings, inlined at use sites.
 */
package com.lantavia.karma

internal object DeviceDeduplication {

    const val EVENT_NAME = "m_router_device_deduplicated"

    const val ACTION = "action"

    const val STATUS = "status"

    const val HTTP_ERROR = "http_error"

    const val REQUEST_FROM_ENDPOINT = "request_from_endpoint"
}
