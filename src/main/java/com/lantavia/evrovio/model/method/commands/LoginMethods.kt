/*
 * Resolves login method-name strings to entries by exact match on methodName.
 */
package com.lantavia.evrovio.model.method.commands

enum class LoginMethods(val methodName: String) {
    AUTO_LOGIN("autoLogin"),
    LOGIN("login"),
    LOGOUT("logout"),
    IS_LOGGED_IN("isLoggedIn"),
    PARTNER_LOGIN("partnerLogin"),

    NOT_SUPPORTED("NOT_SUPPORTED");


    companion object {
        /**
         * Null short-circuits to NOT_SUPPORTED; "login" gives LOGIN, but "LOGIN" gives
         * NOT_SUPPORTED.
         */
        fun fromString(methodName: String?): LoginMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
