package com.lantavia.webprotectiondns.sdk.commands

/**
 * Private to this file, so outside code can only read it through wpModule.
 */
private var _wpModule: FentaRelModule? = null
val wpModule: FentaRelModule?
    get() = _wpModule
