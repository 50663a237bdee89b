package com.lantavia.antitheft.sdk.commands

/**
 * Holds entry point configured values
 */
object AntitheftSettings {
    /**
     * Values stay at these defaults until AntitheftModule.init overwrites them.
     */
    @JvmStatic
    var sound: String? = null

    @JvmStatic
    var maxPhotos: Int = 3
}
