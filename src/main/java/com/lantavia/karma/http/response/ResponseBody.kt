/*
 * Models the JSON-RPC response. A success carries a result with accepted ids and a total. A
 * failure carries an error whose data can report an accepted count and the failed events.
 */
package com.lantavia.karma.http.response

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseBody {

    @Expose
    @SerializedName(value = "id")
    var id: Int = 0

    @SerializedName(value = "result")
    val result: Result? = null

    @Expose
    @SerializedName(value = "error")
    var error: ErrorResponse? = null

    class Result {
        @SerializedName(value = "ids")
        var ids: List<String> = listOf()

        @SerializedName(value = "total")
        var total: Int = 0
    }

    fun getJSON(): String {
        return Gson().toJson(this)
    }

    class ErrorResponse {
        @SerializedName(value = "message")
        var message: String? = null

        /**
         * ErrorDataAdapter can read this from a plain string, which fills only message, or from a
         * full object.
         */
        @SerializedName(value = "data")
        var data: Data? = null

        class Data {
            @SerializedName(value = "message")
            var message: String? = null

            /**
             * The count of events the server accepted despite the error.
             */
            @SerializedName(value = "events_ok")
            var events_ok: EventsOk? = null

            /**
             * Each entry pairs a rejected event map with its error text.
             */
            @SerializedName(value = "events_error")
            var events_error: List<EventsError>? = null

            class EventsOk {
                @SerializedName(value = "total")
                var total: Int = 0
            }

            class EventsError {
                @SerializedName(value = "event")
                var event: Map<String, Any>? = null

                @SerializedName(value = "error")
                var error: String? = null
            }
        }
    }
}
