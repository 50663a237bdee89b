package com.lantavia.applock.sdk.commands

/**
 * Class that abstracts an installed app
 */
class AppDetails : Comparable<AppDetails> {

    /**
     * PackageName of the app represented by this object
     */
    var packageName: String? = null

    /**
     * Is app locked or not.
     */
    var locked : Boolean = false

    /**
     * Equality and hash use only packageName, so the locked flag never affects set or map
     * membership.
     */
    override fun equals(other: Any?): Boolean {
        return other is AppDetails && other.packageName == packageName
    }

    override fun hashCode(): Int {
        return packageName?.hashCode() ?: 0
    }

    /**
     * Orders items by packageName, ignoring case
     */
    override fun compareTo(other: AppDetails): Int {
        // Both packageName values must be non-null here, or this throws NullPointerException.
        return packageName!!.compareTo(other.packageName!!, ignoreCase = true)
    }
}
