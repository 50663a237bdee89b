package com.lantavia.evrovio.model.method.commands

enum class BackgroundServiceMethods(val methodName: String) {
    START_SERVICE("startService"),
    STOP_SERVICE("stopService"),
    DETACH_SERVICE_FROM_FOREGROUND("detachServiceFromForeground"),
    GET_CACHED_USER_TOKEN("getCachedUserToken"),
    GET_CACHED_DEVICE_ID("getCachedDeviceId"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): BackgroundServiceMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
