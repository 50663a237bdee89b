package app.misc

import android.content.Intent
import app.features.EvrovioSdk
import sdk.logging.SdkLogger

/**
 * The SDK's miscellaneous module, started as the other feature SDKs are: by a broadcast inside
 * this app's package that the module's receiver answers.
 */
object MiscSdk {
    /** True when the start broadcast was sent; false only without a context. */
    fun start(): Boolean {
        val context = EvrovioSdk.context ?: return false
        SdkLogger.INSTANCE.verboseSdk("Initializing Misc SDK")
        context.sendBroadcast(Intent("com.lantavia.misc.SEND_COMMAND").setPackage(context.packageName))
        return true
    }
}
