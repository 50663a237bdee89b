/*
 * Forms the JSON-RPC params: common fields, defaulting to the shared CommonFields.INSTANCE, plus
 * the list of event maps.
 */
package com.lantavia.karma.http.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Params(
    @Expose
    @SerializedName(value = "common_fields")
    var commonFields: CommonFields? = CommonFields.INSTANCE,

    @Expose
    @SerializedName(value = "data")
    var data: List<Map<String, Any>>
)
