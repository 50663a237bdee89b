/*
 * Wraps params in a JSON-RPC 2.0 request envelope; id defaults to 1.
 */
package com.lantavia.karma.http.request

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RequestBody(
    @Expose
    @SerializedName(value = "method")
    var method: String,

    @Expose
    @SerializedName(value = "id")
    var id: Int = 1,

    @Expose
    @SerializedName(value = "params")
    var params: Params,

    @Expose
    @SerializedName(value = "jsonrpc")
    var jsonrpc: String = "2.0"
) {
    val JSON: String
        get() = Gson().toJson(this)
}
