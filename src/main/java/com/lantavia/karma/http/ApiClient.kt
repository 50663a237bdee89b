package com.lantavia.karma.http

import com.bd.android.shared.BDUtils
import com.lantavia.karma.http.response.ErrorDataAdapter
import com.lantavia.karma.http.response.ResponseBody
import com.google.gson.GsonBuilder
import dz.f0_2
import mx.a_2
import xw.v_2
import xw.z_2
import java.util.concurrent.TimeUnit

internal class ApiClient {

    /**
     * Seconds, used for all three timeouts below.
     */
    private val requestTimeout = 30
    private var logging: a_2 = a_2()


    /**
     * Create a custom client to add The Timeout
     *
     */
    private val httpLogClient: z_2
        get() {
            val builder: z_2.a_2 = z_2().G()
                .c(requestTimeout.toLong(), TimeUnit.SECONDS)
                .N(requestTimeout.toLong(), TimeUnit.SECONDS)
                .P(requestTimeout.toLong(), TimeUnit.SECONDS)

            builder.a(NimbusHeadersInterceptor())
            // This is read on every access to client, but it only takes effect if set before the
            // first build.
            if (BDUtils.isVerboseLoggingEnabled()) {
                logging.b(a_2.a_3.BODY)
                builder.a(logging)
            }

            return builder.b()
        }

    internal fun buildClient(url: v_2, client: z_2) {
        // Only the first call builds retrofit. Any later url or client passed in is ignored.
        if (retrofit == null) {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.c(
                ResponseBody.ErrorResponse.Data::class.java,
                ErrorDataAdapter()
            )

            retrofit = f0_2.b_2()
                .c(url)
                .a(ez.a_2.f(gsonBuilder.b()))
                .f(client)
                .d()
        }
    }

    /**
     * Get API Client
     *
     * @return API Client
     */
    val client: f0_2
        get() {
            val baseURL = v_2.k.f(URL_SERVER)
            // The !! throws if URL_SERVER cannot be parsed.
            buildClient(baseURL!!, httpLogClient)

            return retrofit!!
        }

    companion object {
        /**
         * Shared by every ApiClient, so the first client built serves all of them.
         */
        private var retrofit: f0_2? = null
        const val URL_SERVER: String = "https://api.example"
    }
}
