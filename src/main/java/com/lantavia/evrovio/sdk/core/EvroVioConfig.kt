/*
 * Mutable SDK settings handed to EvroVioProvider.setConfig; every field starts as null or false
 * until set.
 */
package com.lantavia.evrovio.sdk.core

import com.bd.android.shared.crash.ICrashReporter

class EvroVioConfig {
    var webhookUrl: String? = null
    var isStaging: Boolean = false
    var partnerConfiguration: PartnerConfiguration? = null
    var crashReporter: ICrashReporter? = null

    data class PartnerConfiguration(val loginType: String)
}
