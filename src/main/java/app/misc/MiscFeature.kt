package app.misc

import android.content.Context
import app.features.EvrovioSdk

/**
 * The miscellaneous feature's switch, kept with the other feature switches ("feature_settings");
 * the SDK's initialisation turns it off.
 */
object MiscFeature {
    fun disable() {
        EvrovioSdk.context?.getSharedPreferences("feature_settings", Context.MODE_PRIVATE)?.edit()?.putBoolean("misc_enabled", false)?.apply()
    }
}
