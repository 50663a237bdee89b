package com.lantavia.applock.sdk.commands

// accessor to the evrovio module defined in this component
internal var _appLockModule : AppLockModule? = null

/**
 * A read-only public view of the internal _appLockModule. It stays null until something sets it,
 * as AppLockModule.init does.
 */
val appLockModule : AppLockModule?
    get() {
        return _appLockModule
    }
