package com.lantavia.applock.sdk.commands

/**
 * Represents the permission types used by AppLock
 */
enum class MissingPermissions {
    /**
     * Permission that lets the app get the list of the apps
     */
    USAGE_ACCESS,

    /**
     * Permission that lets the app open the authentication screen over other apps
     */
    DRAW_OVER_OTHER_APPS,

    /**
     * Fine location permission
     */
    LOCATION,

    /**
     * Camera permission
     */
    CAMERA,

    /**
     *  Bluetooth permission
     */
    BLUETOOTH,

    /**
     * Permission to ignore battery optimizations
     */
    IGNORE_BATTERY_OPTIMIZATIONS
}
