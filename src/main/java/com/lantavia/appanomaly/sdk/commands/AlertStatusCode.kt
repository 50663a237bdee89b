/*
 * Status of an alert, each constant bound to a fixed integer code.
 */
package com.lantavia.appanomaly.sdk.commands

enum class AlertStatusCode(val code: Int) {
    CLEAN(0), MALWARE(1), PUA(4)
}
