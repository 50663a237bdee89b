/*
 * Declares Events, an open class with no members that other classes can extend.
 */
package com.lantavia.evrovio.sdk.core

open class Events
