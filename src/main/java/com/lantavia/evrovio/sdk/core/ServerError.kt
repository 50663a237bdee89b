/*
 * Represents the failures an SDK call can report as a sealed hierarchy. Fixed cases are singleton
 * objects, while Other carries a numeric code whose description is fixed when the object is built.
 * getMessage turns any case into display text.
 */
package com.lantavia.evrovio.sdk.core

sealed class ServerError {
    object WrongCredentials : ServerError()
    object NoSubscription : ServerError()
    object NoAvailableSlots : ServerError()

    object DuplicatedSubscriptionCheck : ServerError()

    object NoInternet : ServerError()

    object MissingGroups : ServerError()

    /**
     * Codes with no branch fall to the else text, including E_UNKNOWN_COMMUNICATION_PROBLEM
     * itself, so both Other(-101) and Other(500) describe themselves as "Unknown communication
     * problem".
     */
    class Other(val code: Int) : ServerError() {
        val description = when (code) {
            E_NO_HTTP_RESPONSE_EXCEPTION -> {
                "No response"
            }

            E_MALFORMED_SERVER_RESPONSE -> {
                "Malformed response"
            }

            E_READING_RESPONSE_BODY -> {
                "Error reading response"
            }

            E_INTERNAL_PROGRAMMING_ERROR -> {
                "Internal error"
            }

            E_SSL_HANDSHAKE_EXCEPTION -> {
                "SSL Handshake exception"
            }

            E_SOCKET_TIMEOUT -> {
                "Socket timeout"
            }

            E_CONNECTION_TIMEOUT -> {
                "Connection timeout"
            }

            E_HTTP_UNKNOWN_HOST_EXCEPTION -> {
                "Unknown host exception"
            }

            // Positive codes are matched as bare literals, unlike the negative named constants
            // above.
            1022 -> {
                "User already on this context id"
            }

            1021 -> {
                "This context id does not exist"
            }

            1017 -> {
                "Invalid partner user token"
            }

            else -> {
                "Unknown communication problem"
            }
        }

        /**
         * The named local codes are all negative, from -101 to -109, so they never overlap the
         * positive literals matched in description.
         */
        companion object {
            const val E_UNKNOWN_COMMUNICATION_PROBLEM = -101
            const val E_HTTP_UNKNOWN_HOST_EXCEPTION = -102
            const val E_SOCKET_TIMEOUT = -103
            const val E_CONNECTION_TIMEOUT = -104
            const val E_SSL_HANDSHAKE_EXCEPTION = -105
            const val E_INTERNAL_PROGRAMMING_ERROR = -106
            const val E_READING_RESPONSE_BODY = -107
            const val E_MALFORMED_SERVER_RESPONSE = -108
            const val E_NO_HTTP_RESPONSE_EXCEPTION = -109
        }
    }

    /**
     * The when has no else branch and covers every sealed subclass, so a new subclass will not
     * compile until it gets a message here. For example, Other(-104) yields "code: -104;
     * Connection timeout".
     */
    fun getMessage() = when (this) {
        is NoAvailableSlots -> {
            "No available slots."
        }

        is NoInternet -> {
            "No internet connection."
        }

        is Other -> {
            "code: $code; $description"
        }

        is NoSubscription -> {
            "No subscription was found."
        }

        is WrongCredentials -> {
            "Wrong credentials."
        }

        is MissingGroups -> {
            "Missing groups."
        }

        is DuplicatedSubscriptionCheck -> {
            "Duplicated subscription check."
        }
    }

    companion object {
        fun getUnknownError(): Other {
            return Other(Other.E_UNKNOWN_COMMUNICATION_PROBLEM)
        }

        /** The property form its Kotlin callers use. */
        val unknownError: Other
            /**
             * Without the JvmName, this getter would compile to getUnknownError() and clash with
             * the function above. Each read builds a new Other.
             */
            @JvmName("unknownErrorProperty") get() = getUnknownError()
    }
}
