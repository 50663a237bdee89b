package com.lantavia.evrovio.model.method.commands

enum class ValdeNorMethods(val methodName: String) {
    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): ValdeNorMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
