package com.lantavia.applock.sdk.commands

/**
 * Represents the way the app was unlocked.
 */
enum class UnlockType {
    /**
     * Biometrics used to unlock the app
     */
    BIOMETRICS,

    /**
     * PIN used to unlock the app
     */
    PIN,

    /**
     * Lock Mode=UNTIL_SCREEN_LOCK
     * and this was not the first app unlocked
     */
    UNTIL_SCREEN_LOCK,

    /**
     * Lock Mode=BRIEF_EXIT and auth duration didn't expire
     */
    BRIEF_EXIT,

    /**
     * Smart unlock triggered by trusted Wifi connection
     */
    TRUSTED_WIFI,

    /**
     * Smart unlock triggered by trusted BT device connection
     */
    TRUSTED_BLUETOOTH_DEVICE
}
