package app.evrovio

import com.lantavia.evrovio.EvrovioPlugin

// Fully qualified name of the plugin class
private val className = EvrovioPlugin::class.java.name

/**
 * Returns the name computed once, when this file's class initializes.
 */
fun getClassName() = className
