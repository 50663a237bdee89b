/*
 * Provides a logging companion whose info, debug, warn and error methods discard their arguments.
 */
package io

/**
 * Logger whose calls do nothing.
 */
class Log2 {
    companion object Logger {

        fun info(tag: String, msg: String) {

        }

        fun debug(tag: String, msg: String) {
        }

        fun warn(tag: String, msg: String) {
        }

        fun error(tag: String, msg: String, throwable: Throwable) {

        }


    }
}
