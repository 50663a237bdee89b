package com.lantavia.karma.http

import android.annotation.SuppressLint
import com.bd.android.shared.BDUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.lantavia.karma.Configuration
import java.io.IOException
import xw.d0_2
import xw.w_2

/**
 * Web calls interceptor
 */
internal class NimbusHeadersInterceptor : w_2 {

    /**
     * Add request header with user agent, client ID and UUID
     *
     * @param chain chain available when sending request through interceptor
     * @return response
     * @throws IOException on network error
     */
    @SuppressLint("RequestWithoutContent")
    @Throws(IOException::class)
    override fun intercept(chain: w_2.a_2): d0_2 {
        val originalRequest = chain.m()
        val builder = originalRequest.i()

        builder.a("X-Nimbus-ClientId", BdCloudComm.getNimbusClientId())
        builder.a("X-Nimbus-UUID", BdCloudComm.getNimbusUUID())

        // User-Agent is set only when one can be built.
        BdCloudComm.buildUserAgentHeader()?.let {
            builder.a("User-Agent", it)
        }

        builder.a("x-api-key", Configuration.apiKey)

        // An x-benchmark header already on the request is kept, not added twice.
        if (BDUtils.isVerboseLoggingEnabled() &&
            originalRequest.d("x-benchmark") == null
        ) {
            builder.a("x-benchmark", "true")
        }

        builder.f(originalRequest.h(), originalRequest.a())

        // before send request
        val response: d0_2
        try {
            response = chain.a(builder.b())
        } catch (e: Exception) {
            // Other exception types are rethrown as a plain IOException without the original as
            // cause, so callers only see IOException.
            if (e is IOException) {
                throw e
            }
            throw IOException()
        }
        // after get response

        return response
    }
}
