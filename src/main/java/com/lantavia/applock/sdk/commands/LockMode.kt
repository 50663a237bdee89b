package com.lantavia.applock.sdk.commands

/**
 * Represents the lock mode of the locked apps
 */
enum class LockMode{
    /**
     *  Means that the app will ask for authentication whenever
     *  this one locked app will be opened.
     */
    EVERYTIME,

    /**
     * When one of the locked apps is unlocked, the other locked apps
     * will be unlocked as well, until the screen locks.
     */
    UNTIL_SCREEN_LOCK,

    /**
     *  The app will remain in unlocked state for a short period
     *  after it is left.
     *  If this period expired, the app will lock and app will ask for authentication.
     */
    BRIEF_EXIT
}
