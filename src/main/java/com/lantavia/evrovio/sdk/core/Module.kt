/*
 * Declares Module, an abstract base whose subclasses must implement a no-argument init().
 */
package com.lantavia.evrovio.sdk.core

abstract class Module {

    abstract fun init()
}
