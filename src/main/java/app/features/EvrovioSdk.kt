package app.features

import android.content.Context
import com.lantavia.evrovio.sdk.core.EvroVioProvider

/**
 * The SDK's process-wide state: what initialize was given (the context and the ids), kept where
 * the SDK's own initialisation keeps them (EvroVioProvider), so both hold one state; and the
 * options of the build.
 */
object EvrovioSdk {
    /** The partner id of the maker's own apps; apps of any other partner are non-EVROVIO apps. */
    private const val EVROVIO_PARTNER_ID = "com.lantavia"

    val context: Context?
        get() = EvroVioProvider.getContext()
    val partnerId: String?
        get() = EvroVioProvider.getPartnerId()
    val appId: String?
        get() = EvroVioProvider.getAppId()
    val senderId: String?
        get() = EvroVioProvider.getSenderId()

    /** The options of the last build; null until one is set. */
    var config: SoundState? = null

    fun init(context: Context, partnerId: String, appId: String, senderId: String, nimbusClientId: String) {
        EvroVioProvider.setData(context.applicationContext ?: context, partnerId, appId, senderId, nimbusClientId)
    }

    fun isNonEvrovioApp(): Boolean = partnerId != EVROVIO_PARTNER_ID
}
