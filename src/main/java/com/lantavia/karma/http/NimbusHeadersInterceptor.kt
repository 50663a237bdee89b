package com.lantavia.karma.http

import android.annotation.SuppressLint
import com.bd.android.shared.BDUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.lantavia.karma.Configuration
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Web calls interceptor
 */
internal class NimbusHeadersInterceptor : Interceptor {

    /**
     * Add request header with user agent, client ID and UUID
     *
     * @param chain chain available when sending request through interceptor
     * @return response
     * @throws IOException on network error
     */
    @SuppressLint("RequestWithoutContent")
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()

        builder.addHeader("X-Nimbus-ClientId", BdCloudComm.getNimbusClientId())
        builder.addHeader("X-Nimbus-UUID", BdCloudComm.getNimbusUUID())

        // User-Agent is set only when one can be built.
        BdCloudComm.buildUserAgentHeader()?.let {
            builder.addHeader("User-Agent", it)
        }

        builder.addHeader("x-api-key", Configuration.apiKey)

        // An x-benchmark header already on the request is kept, not added twice.
        if (BDUtils.isLogEnabled() &&
            originalRequest.header("x-benchmark") == null
        ) {
            builder.addHeader("x-benchmark", "true")
        }

        builder.method(originalRequest.method, originalRequest.body)

        // before send request
        val response: Response
        try {
            response = chain.proceed(builder.build())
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
