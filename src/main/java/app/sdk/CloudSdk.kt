/*
 * Keeps a lazily created SDK manager in a singleton cloud extension and forwards commands and
 * event listeners to it and to EventDispatcher. Builder gathers configuration and modules before
 * setup. Its initialize first runs the core SDK setup. Only on success does it register events,
 * initialize modules and clear settings and cached features. It then refreshes feature state and
 * enables method call logging.
 */
package app.sdk

import android.content.Context
import app.evrovio.logging.EvroVioLogger
import app.evrovio.logging.LogSettings
import app.events2.EventDispatcher
import com.bd.android.shared.logging.FileLogging
import com.lantavia.evrovio.sdk.cloudcomm.EvroVioCloudExtension
import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioConfig
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.FeaturesManager
import com.lantavia.evrovio.sdk.core.Module
import com.lantavia.evrovio.sdk.core.SDKManager
import com.lantavia.evrovio.sdk.core.SDKManagerImpl
import com.lantavia.karma.Karma

/**
 * Wraps the cloud SDK manager and its initialization.
 */
object CloudSdk : EvroVioCloudExtension() {
    /**
     * The manager is built on first access to sdkManager, so loading CloudSdk does no SDK work.
     */
    private val sdkManagerLazy: Lazy<SDKManager> = lazy { createSdkManager() }

    private fun createSdkManager(): SDKManagerImpl {
        return SDKManagerImpl()
    }

    private val karmaLazy = lazy { createKarma() }

    private fun createKarma(): Karma {
        return Karma()
    }

    val sdkManager: SDKManager
        get() = sdkManagerLazy.value


    fun addEventListener(delegate: (Events) -> Unit) {
        EventDispatcher.setListener(delegate)
    }

    /**
     * Reads sdkManager, so the first command also creates the manager.
     */
    fun sendCommand(cmd: Commands) {
        sdkManager.sendCommand(cmd)
    }

    class Builder(private val context: Context,
                  private val partnerId: String,
                  private val appId: String,
                  private val senderId: String,
                  private val nimbusClientId: String) {
        private val config: EvroVioConfig = EvroVioConfig()
        /**
         * Whether a module added twice is kept once depends on the set's equality rules for
         * Module.
         */
        private val modules: MutableSet<Module> = mutableSetOf()

        fun initialize(): EvroVioResponse<Any, EvroVioError> {
            val response = CloudSdk.initialize(context, appId, partnerId, senderId, nimbusClientId, config)

            // An error returns before any events, modules or caches are touched.
            if (response.isError()) {
                return response
            }

            EventDispatcher.register()

            for (module in modules) {
                module.init()
            }

            EvroVioSettings.clear()

            // The cache is cleared before updateFeaturesState, so the update does not start from
            // old entries.
            FeaturesManager.clearCachedFeatures()
            FeaturesManager.updateFeaturesState()

            // The logging flag also serves as an initialized marker. The first successful call
            // sets it; any later call finds it set, logs an error, and still returns the success
            // response.
            if (LogSettings.isMethodCallLoggingEnabled) {
                val message = "SDK Builder is already initialized"
                EvroVioLogger.logError(message)
                FileLogging.logToFile(message)
            } else {
                LogSettings.setMethodCallLoggingEnabled(true)
            }
            return response
        }

        /**
         * Setters return this for chaining. They only take effect if called before initialize,
         * which reads config at that point.
         */
        fun setStaging(status: Boolean): Builder {
            config.isStaging = status
            return this
        }

        fun setPartnerConfiguration(partnerConfiguration: EvroVioConfig.PartnerConfiguration): Builder {
            config.partnerConfiguration = partnerConfiguration
            return this
        }

        fun <T : Module> addModule(module: T): Builder {
            EvroVioLogger.logDebugWithTag("EvroVioManager", "Added module: $module")
            modules.add(module)
            return this
        }
    }

}
