package com.lantavia.karma.http

import com.lantavia.karma.Configuration
import com.lantavia.karma.http.request.RequestBody
import com.lantavia.karma.http.response.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit REST API
 *
 */
internal interface ServiceApi {

    // Send sensor payload
    @POST("{input}")
    fun sendEvents(
        @Path(
            value = "input",
            encoded = true
        ) karmaUrl: String? = Configuration.karmaUrl,
        @Body body: RequestBody
    ): Call<ResponseBody>
}
