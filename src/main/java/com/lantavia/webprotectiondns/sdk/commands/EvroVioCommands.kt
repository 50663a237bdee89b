package com.lantavia.webprotectiondns.sdk.commands

/**
 * Set by FentaRelModule.init; outside code reads it through wpModule.
 */
internal var _wpModule: FentaRelModule? = null
val wpModule: FentaRelModule?
    get() = _wpModule
