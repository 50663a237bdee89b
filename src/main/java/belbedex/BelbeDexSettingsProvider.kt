/*
 * Declares a single read-only feature settings object for implementers to supply.
 */
package belbedex

import com.lantavia.evrovio.belbedex.internal.model.settings.feature.BelbeDexFeatureSettings

interface BelbeDexSettingsProvider {
    val settings: BelbeDexFeatureSettings
}
