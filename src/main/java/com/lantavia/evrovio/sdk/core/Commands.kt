/*
 * Base for SDK commands: subclasses override the open hooks to run work, report errors and declare
 * the features they need, and hasFeatures checks those features against the cache held by
 * FeaturesManager. After a command finishes, log turns its EvroVioResponse into two texts: a full
 * message written through FileLogging, and a short one sent to EvroVioLogger under the command's
 * name.
 */
package com.lantavia.evrovio.sdk.core

import app.evrovio.logging.EvroVioLogger
import com.bd.android.shared.logging.FileLogging

open class Commands(val internetRequired: Boolean = false) {

    /**
     * Empty by default, which makes hasFeatures return true without reading the feature cache;
     * when a subclass lists feature names, any single one being cached is enough.
     */
    open val features: List<String>
        get() = emptyList()

    /**
     * Taken from the runtime class, so each subclass reports its own simple name, not the name of
     * this base class.
     */
    val commandName: String
        get() = this::class.java.simpleName

    /**
     * No-op defaults for execute, sendCallbackError and isModuleSet; a subclass that does not
     * override isModuleSet always reads as having no module set.
     */
    open fun execute() {}

    open fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {}

    open fun isModuleSet(): Boolean = false

    // True when the command needs no features or at least one of them is cached
    fun hasFeatures(): Boolean {
        // Reads the open getter once, so both checks below see the same list.
        val features = features

        if (features.isEmpty()) {
            return true
        }

        val cachedFeatures = FeaturesManager.cachedFeatures

        return if (features.isNotEmpty()) {
            features.any { it in cachedFeatures }
        } else false
    }

    fun log(result: EvroVioResponse<Any?, EvroVioError>) {
        // Names the direct superclass of the runtime class, which is Commands for a command that
        // extends it directly.
        val className = javaClass.superclass.simpleName
        val commandName = commandName
        var logMessage: String
        val debugMessage: String

        when (result) {
            is EvroVioResponse.Error -> {
                when (result.error) {
                    is EvroVioResponseError.Feature -> {
                        logMessage =
                            "$className: Command:$commandName " +
                            "executed with FeatureError: ${result.error.error.javaClass.simpleName}"
                        debugMessage =
                            "Feature Error:${result.error.error.javaClass.simpleName}"
                    }

                    is EvroVioResponseError.Server -> {
                        logMessage =
                            "$className: Command:$commandName " +
                                    "executed with ServerError: ${result.error.error.getMessage()}"

                        debugMessage =
                            "Server Error:${result.error.error.getMessage()}"
                    }

                    is EvroVioResponseError.Http -> {
                        logMessage =
                            "$className: Command:$commandName " +
                                    "executed with ServerError: ${result.error.message}"
                        debugMessage =
                            "HTTP Error:${result.error.code}"
                    }

                    is EvroVioResponseError.InvalidConfiguration -> {
                        logMessage =
                            "$className: Command:$commandName " +
                                    "executed with InvalidConfiguration: ${result.error.message}"

                        debugMessage =
                            "Invalid Configuration:${result.error.parameter}"
                    }

                    else -> {
                        logMessage =
                            "$className: Command:$commandName " +
                                    "executed with ERROR: ${result.error.message}"
                        debugMessage = result.error.message
                    }
                }

                // Only error results get the trace from FileLogging appended, and only in the file
                // message, not in the debug message.
                logMessage += " and stacktrace:\n${FileLogging.getLogTrace()}"
            }

            is EvroVioResponse.Success -> {
                logMessage = "$className: Command:$commandName executed with SUCCESS"
                // Arrays are joined element by element because their toString shows no contents; a
                // Unit result prints as plain Success.
                debugMessage = when (val response = result.response) {
                    is Array<*> -> "Success:${response.joinToString()}"
                    is Unit -> "Success"
                    else -> "Success:${result.response}"
                }
            }
        }

        FileLogging.logToFile(logMessage)
        EvroVioLogger.logDebugWithTag(
            commandName,
            "$className: Command:$commandName executed with result:$debugMessage"
        )
    }
}
