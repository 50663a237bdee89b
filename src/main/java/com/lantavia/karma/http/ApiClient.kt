/*
 * Provides a Retrofit client for URL_SERVER that uses Gson with a custom adapter for error data.
 * Its OkHttp client has 30-second connect, read and write timeouts, a header interceptor and, when
 * logging is enabled, body logging. The Retrofit instance lives in the companion, so every
 * ApiClient shares it. It is built on the first read of client, and later reads build an OkHttp
 * client that goes unused.
 */
package com.lantavia.karma.http

import com.bd.android.shared.BDUtils
import com.lantavia.karma.http.response.ErrorDataAdapter
import com.lantavia.karma.http.response.ResponseBody
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal class ApiClient {

    private val requestTimeout = 30
    /**
     * One interceptor is reused across every client build; its level is set to BODY only when
     * logging is enabled.
     */
    private var logging: HttpLoggingInterceptor = HttpLoggingInterceptor()


    /**
     * Create a custom client to add The Timeout
     *
     */
    private val httpLogClient: OkHttpClient
        get() {
            // Each read builds a new OkHttpClient; nothing is cached here.
            val builder: OkHttpClient.Builder = OkHttpClient().newBuilder()
                .connectTimeout(requestTimeout.toLong(), TimeUnit.SECONDS)
                .readTimeout(requestTimeout.toLong(), TimeUnit.SECONDS)
                .writeTimeout(requestTimeout.toLong(), TimeUnit.SECONDS)

            builder.addInterceptor(NimbusHeadersInterceptor())
            if (BDUtils.isLogEnabled()) {
                logging.setLevel(HttpLoggingInterceptor.Level.BODY)
                builder.addInterceptor(logging)
            }

            return builder.build()
        }

    internal fun buildClient(url: HttpUrl, client: OkHttpClient) {
        // Only the first call takes effect; url and client passed in later calls are ignored.
        if (retrofit == null) {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(
                ResponseBody.ErrorResponse.Data::class.java,
                ErrorDataAdapter(Gson())
            )

            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(client)
                .build()
        }
    }

    /**
     * Get API Client
     *
     * @return API Client
     */
    val client: Retrofit
        get() {
            val baseURL = URL_SERVER.toHttpUrlOrNull()
            // The !! throws if URL_SERVER does not parse as an HTTP or HTTPS URL.
            buildClient(baseURL!!, httpLogClient)

            return retrofit!!
        }

    companion object {
        private var retrofit: Retrofit? = null
        const val URL_SERVER: String = "https://api.example"
    }
}
