package app.evrovio

import com.lantavia.evrovio.EvrovioPlugin

object PluginTag {
    // Fully qualified name of the plugin class
    @get:JvmName("className")
    val className = EvrovioPlugin::class.java.name

    /**
     * Returns the name computed once, when this file's class initializes.
     */
    fun getClassName() = className

    fun getTag() = className

    fun tag() = className
}
