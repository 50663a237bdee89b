package app.evrovio.logging

import android.content.res.Resources
import android.os.Build
import android.util.Log
import com.bd.android.shared.BDUtils
import com.bd.android.shared.logging.FileLogging
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.ModulesManager

object EvroVioLogger {
    private var loggingEnabled = false
    /**
     * Only changed while enabling and only when METHOD_CALL_LOGS exists. Disabling leaves it at
     * its last value.
     */
    private var methodCallLogsEnabled = false

    val isLoggingEnabled
        get() = loggingEnabled


    // turns on the SDK's verbose logging and clears its DEBUG flag through reflection
    private fun disableSdkDebugMode() {
        BDUtils.setLogEnabled(true)

        // The reflective write is tried only while DEBUG reads true. A failure is logged and
        // ignored.
        if (BDUtils.debug) { //try to disable debug mode via reflection if not already disabled
            try {
                val debugField = BDUtils::class.java.getDeclaredField("debug")
                debugField.isAccessible = true
                debugField.set(debugField, false)
            } catch (e: java.lang.Exception) {
                Log.d("Logger", "cannot alter SDK's debug field, reason=${e.message}")
            }
        }
    }

    /**
     * Enables or disables logging. When enabling, the CONNECT_LOGS bool resource turns off the SDK's
     * debug mode and the METHOD_CALL_LOGS bool resource decides whether caller tags are used.
     */
    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
        if (loggingEnabled) {
            // With no context, logging is still enabled but neither resource is read.
            val context = EvroVioProvider.context ?: return
            try { //disable sdk debug logs
                val debugLogsResId =
                    context.resources.getIdentifier("CONNECT_LOGS", "bool", context.packageName)
                // getIdentifier returns 0 when the resource is absent, so a missing resource skips
                // its step.
                if (debugLogsResId != 0 && context.resources.getBoolean(debugLogsResId)) {
                    disableSdkDebugMode()
                }

                //enable method call logs
                val methodCallLogsResId =
                    context.resources.getIdentifier("METHOD_CALL_LOGS", "bool", context.packageName)
                // With no METHOD_CALL_LOGS resource, methodCallLogsEnabled keeps its previous
                // value.
                if (methodCallLogsResId != 0) {
                    methodCallLogsEnabled =
                        context.resources.getBoolean(methodCallLogsResId)
                }
            } catch (_: Resources.NotFoundException) {
            }
        }
    }

    /**
     * Uses the first stack frame under com.lantavia whose class name lacks "Logger", which
     * skips this object's own frames. For example, com.lantavia.x.Scanner running scan$lambda$0
     * gives "EVROVIO_SDK: Scanner.scan()". With no match, it returns the tag unchanged.
     */
    private fun buildCallerTag(tag: String): String {
        try {
            val stackTrace = Thread.currentThread().stackTrace
            //class name and method name
            stackTrace.find { it.className.startsWith("com.lantavia") && !it.className.contains("Logger") }
                ?.let {
                    val className =
                        it.className.split(".").last() //get last part of caller full name
                    val methodName = it.methodName.split("$")
                        .first() // lambda methods are generated with a '$' symbol that we want to remove
                    return "$tag: $className.$methodName()"
                }
        } catch (e: IndexOutOfBoundsException) {
        } catch (e: NoSuchElementException) {
        }
        return tag
    }

    fun logDebugDefaultTag(message: String) {
        if (loggingEnabled) {
            val tag = buildCallerTag("EVROVIO_SDK")
            Log.d(tag, message)
        }
    }

    fun logDebugWithTag(tag: String, message: String) {
        if (loggingEnabled) {
            // With method call logs on, the given tag is dropped for EVROVIO_SDK plus the caller.
            if (methodCallLogsEnabled) {
                logDebugDefaultTag(message)
            } else {
                Log.d(tag, message)
            }
        }
    }

    // logs under the EVROVIO_DEBUG tag, optionally with the calling method added to the tag
    fun logDebugWithCaller(message: String, wantMethodCall: Boolean = false) {
        if (loggingEnabled) {
            if (wantMethodCall) {
                Log.d(buildCallerTag("EVROVIO_DEBUG"), message)
            } else{
                Log.d("EVROVIO_DEBUG", message)
            }
        }
    }

    fun logError(message: String) {
        // Goes through logErrorWithTag, so it follows the method call logs setting too.
        logErrorWithTag("EVROVIO_SDK", message)
    }

    fun logErrorDefaultTag(message: String) {
        if (loggingEnabled) {
            val tag = buildCallerTag("EVROVIO_SDK")
            Log.e(tag, message)
        }
    }

    fun logErrorWithTag(tag: String, message: String) {
        if (loggingEnabled) {
            if (methodCallLogsEnabled) {
                logErrorDefaultTag(message)
            } else {
                Log.e(tag, message)
            }
        }
    }

    fun logInfoDefaultTag(message: String) {
        if (loggingEnabled) {
            val tag = buildCallerTag("EVROVIO_SDK")
            Log.i(tag, message)
        }
    }

    fun logInfoWithTag(tag: String, message: String) {
        if (loggingEnabled) {
            if (methodCallLogsEnabled) {
                logInfoDefaultTag(message)
            } else {
                Log.i(tag, message)
            }
        }
    }

    fun logVerbose(message: String) {
        logVerboseWithTag("EVROVIO_SDK", message)
    }

    fun logVerboseDefaultTag(message: String) {
        if (loggingEnabled) {
            val tag = buildCallerTag("EVROVIO_SDK")
            Log.v(tag, message)
        }
    }

    fun logVerboseWithTag(tag: String, message: String) {
        if (loggingEnabled) {
            if (methodCallLogsEnabled) {
                logVerboseDefaultTag(message)
            } else {
                Log.v(tag, message)
            }
        }
    }

    fun logWarnDefaultTag(message: String) {
        if (loggingEnabled) {
            val tag = buildCallerTag("EVROVIO_SDK")
            Log.w(tag, message)
        }
    }

    fun logWarnWithTag(tag: String, message: String) {
        if (loggingEnabled) {
            if (methodCallLogsEnabled) {
                logWarnDefaultTag(message)
            } else {
                Log.w(tag, message)
            }
        }
    }

    /**
     * Writes to the log file even when loggingEnabled is false. A null context reports the device
     * type as "unknown".
     */
    fun logDeviceInfo() {
        val context = EvroVioProvider.context
        val deviceType = context?.let { BDUtils.getDeviceType(it) } ?: "unknown"
        val isRooted = BDUtils.isRooted()
        val logMessage = StringBuilder()
        logMessage.append("DEVICE INFO\n")
        logMessage.append("Device: ${Build.MANUFACTURER} ${Build.MODEL} with Android ${Build.VERSION.RELEASE} - SDK Version ${BDUtils.getSdkVersion()}\n")
        logMessage.append("Device Type: $deviceType\n")
        logMessage.append("Is Rooted: $isRooted\n\n")

        logMessage.append("SDK Versions:\n")
        logMessage.append("BDAndroidShared: 4.1.107\n")
        logMessage.append("ConnectSDK: 4.1.151\n")
        logMessage.append("KarmaSDK: 4.2.92\n")
        // The fixed entries come first, then each version ModulesManager reports, one per line.
        ModulesManager.getSDKVersions().forEach { logMessage.append("$it\n") }
        // Ends with a "Logs:" header, so later file entries appear below the device info.
        logMessage.append("\n\n").append("Logs:")
        FileLogging.logToFile(logMessage.toString())
    }
}
