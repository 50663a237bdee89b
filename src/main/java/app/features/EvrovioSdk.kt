package app.features

import android.content.Context

/**
 * The SDK's process-wide state: what initialize was given (kept as the application context and
 * the ids) and the options of the build.
 */
object EvrovioSdk {
    /** The partner id of the maker's own apps; apps of any other partner are non-EVROVIO apps. */
    private const val EVROVIO_PARTNER_ID = "com.lantavia"

    var context: Context? = null
        private set
    var partnerId: String? = null
        private set
    var appId: String? = null
        private set
    var senderId: String? = null
        private set

    /** The options of the last build; null until one is set. */
    var config: SoundState? = null

    fun init(context: Context, partnerId: String, appId: String, senderId: String, nimbusClientId: String) {
        this.context = context.applicationContext ?: context
        this.partnerId = partnerId
        this.appId = appId
        this.senderId = senderId
    }

    fun isNonEvrovioApp(): Boolean = partnerId != EVROVIO_PARTNER_ID
}
