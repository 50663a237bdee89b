/*
 * Declares one entry point that takes an incoming push payload as a JSON object.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import org.json.JSONObject

interface CloudPushInterface {
    fun handlePush(payload: JSONObject)
}
