/*
 * Maps a method-name string to an enum entry; NOT_SUPPORTED is the only entry, so every lookup
 * returns it.
 */
package com.lantavia.evrovio.model.method.commands

enum class ManagementMethods(val methodName: String) {

    NOT_SUPPORTED("NOT_SUPPORTED");


    companion object {
        /**
         * Any argument, null or not, returns NOT_SUPPORTED.
         */
        fun fromString(methodName: String?): ManagementMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
