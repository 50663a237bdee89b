/*
 * Closed set of web-security failures; each case is a singleton object, so cases compare by
 * identity.
 */
package com.lantavia.websecurity.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

sealed class WebSecurityError : EvroVioError()
{
    object AlreadyStarted : WebSecurityError()
    object MissingAccessibilityPermission : WebSecurityError()
    object NotStarted : WebSecurityError()
}
