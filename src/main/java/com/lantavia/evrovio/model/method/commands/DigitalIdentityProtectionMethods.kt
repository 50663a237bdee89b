/*
 * Maps a method-name string to an enum entry; NOT_SUPPORTED is the only entry, so every lookup
 * returns it.
 */
package com.lantavia.evrovio.model.method.commands

enum class DigitalIdentityProtectionMethods(val methodName: String) {

    NOT_SUPPORTED("NOT_SUPPORTED");


    companion object {
        /**
         * Null, unmatched and matched input all end at NOT_SUPPORTED, because it is both the only
         * value scanned and the fallback.
         */
        fun fromString(methodName: String?): DigitalIdentityProtectionMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
