/*
 * Failure kinds that an EvroVioResponse.Error can carry, from missing setup values and login state
 * to server, HTTP and feature-specific errors, each turned into text by message.
 */
package com.lantavia.evrovio.sdk.core

/**
 * Every variant except Feature uses Nothing, so it fits any EvroVioResponseError<T>. Only Feature
 * carries a typed error.
 */
sealed class EvroVioResponseError<out T : EvroVioError> {
    /**
     * The parameter string names the missing setup value and is inserted into message and into the
     * debug text built by Commands.log.
     */
    sealed class InvalidConfiguration(val parameter: String) : EvroVioResponseError<Nothing>() {
        object Context : InvalidConfiguration("context")
        object PartnerId : InvalidConfiguration("partnerId")
        object AppId : InvalidConfiguration("appId")
        object SenderId : InvalidConfiguration("senderId")
        object NimbusClientId : InvalidConfiguration("nimbusClientId")
        object Builder : InvalidConfiguration("builder")
        class FeatureConfiguration(
            val featureName: String,
            val reason: String
        ) : InvalidConfiguration("featureConfiguration")
    }

    object NotLoggedIn : EvroVioResponseError<Nothing>()
    object InvalidParameters : EvroVioResponseError<Nothing>()
    /**
     * Its message text comes from ServerError's toString through the string template.
     */
    class Server(val error: ServerError) : EvroVioResponseError<Nothing>()
    class Http(val code: Int) : EvroVioResponseError<Nothing>()
    class Feature<T : EvroVioError>(val error: T) : EvroVioResponseError<T>()

    /**
     * The when is exhaustive over the sealed variants, so a new variant will not compile until it
     * gets a text here; for example Http(404) gives "[HTTP Error]: (code: 404)." and AppId gives
     * "The appId is missing or invalid."
     */
    val message: String
        get() = when (this) {
            is NotLoggedIn -> "Not logged in."
            is InvalidParameters -> "Invalid parameters."
            is Server -> "[Server Error]: ${this.error}."
            is Http -> "[HTTP Error]: (code: ${this.code})."
            is InvalidConfiguration -> when (this) {
                is InvalidConfiguration.Context,
                is InvalidConfiguration.PartnerId,
                is InvalidConfiguration.AppId,
                is InvalidConfiguration.SenderId,
                is InvalidConfiguration.NimbusClientId,
                is InvalidConfiguration.Builder -> "The ${this.parameter} is missing or invalid."

                is InvalidConfiguration.FeatureConfiguration ->
                    "Invalid feature configuration for ${this.featureName}. Reason: ${this.reason}"
            }

            is Feature<*> -> "[Action Error]: ${this.error}."
        }
}
