package com.lantavia.karma.http

import com.lantavia.karma.Configuration
import com.lantavia.karma.http.request.RequestBody
import com.lantavia.karma.http.response.ResponseBody
import dz.d_2
import fz.a_2
import fz.o_2
import fz.s_2

/**
 * Retrofit REST API
 *
 */
internal interface ServiceApi {

    // Send sensor payload
    @o_2("{input}")
    fun sendEvents(
        @s_2(
            value = "input",
            encoded = true
        ) karmaUrl: String? = Configuration.karmaUrl,
        @a_2 body: RequestBody
    ): d_2<ResponseBody>
}
