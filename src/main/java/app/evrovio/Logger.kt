package app.evrovio

class Logger {
    // Logging calls do nothing
    companion object {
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

        fun verbose(tag: String, msg: String) {
        }
    }
}
