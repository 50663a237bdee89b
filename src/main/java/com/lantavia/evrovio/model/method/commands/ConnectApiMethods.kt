package com.lantavia.evrovio.model.method.commands

enum class ConnectApiMethods(val methodName: String) {
    CLOUD_REQUEST("cloudRequest"),
    CLOUD_REQUEST_DO_REST("cloudRequestDoRest"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): ConnectApiMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
