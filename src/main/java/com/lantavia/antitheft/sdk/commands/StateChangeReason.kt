package com.lantavia.antitheft.sdk.commands

/**
 * Represents the state changed. The states can be :
 * - Device admin enabled
 * - Device admin disabled
 */
@Suppress("UndocumentedPublicClass")
enum class StateChangeReason {
    /**
     * Reordering these constants changes their ordinal values.
     */
    DEVICE_ADMIN_ENABLED, DEVICE_ADMIN_DISABLED
}
