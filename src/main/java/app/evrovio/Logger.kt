package app.evrovio

class Logger {

    /** The tag for an owner: a class's simple name, or the simple name of an object's class. */
    fun getTag(owner: Any): String = (owner as? Class<*> ?: owner.javaClass).simpleName

    fun debug(tag: String, msg: String) = Companion.debug(tag, msg)

    fun info(tag: String, msg: String) = Companion.info(tag, msg)

    fun warn(tag: String, msg: String) = Companion.warn(tag, msg)

    fun error(tag: String, msg: String) = Companion.error(tag, msg, Throwable(msg))

    fun verbose(tag: String, msg: String) = Companion.verbose(tag, msg)

    // Logging calls do nothing
    companion object {
        private val shared = Logger()

        /** The one Logger instance the code that keeps a logger in a field holds. */
        @JvmStatic
        fun getInstance(): Logger = shared

        fun info(tag: String, msg: String) {
        }

        fun debug(tag: String, msg: String) {
        }

        fun warn(tag: String, msg: String) {
        }

        /**
         * The throwable is discarded as well, so errors passed here are never reported.
         */
        fun error(tag: String, msg: String, throwable: Throwable) {
        }

        fun error(tag: String, msg: String) {
        }

        fun verbose(tag: String, msg: String) {
        }
    }
}
