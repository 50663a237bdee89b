/*
 * Two singleton states, paused or resumed, usable in an exhaustive when.
 */
package com.lantavia.webprotectiondns.sdk.commands

sealed class PauseStatus() {
    object PAUSED : PauseStatus()
    object RESUMED :PauseStatus()
}
