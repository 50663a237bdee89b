package app.evrovio

object PluginTag {
    // Fully qualified name of the plugin class
    @get:JvmName("className")
    val className = "com.lantavia.evrovio.EvrovioPlugin"

    /**
     * Returns the name computed once, when this file's class initializes.
     */
    fun getClassName() = className

    fun getTag() = className

    fun tag() = className
}
