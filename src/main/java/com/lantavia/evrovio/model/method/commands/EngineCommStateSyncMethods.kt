/*
 * Resolves a method-name string to an enum entry by exact match on methodName, and falls back to
 * NOT_SUPPORTED.
 */
package com.lantavia.evrovio.model.method.commands

enum class EngineCommStateSyncMethods(val methodName: String) {
    SERVICE_READY_FOR_ENGINE_COMM("serviceReadyForEngineComm"),

    NOT_SUPPORTED("NOT_SUPPORTED");


    companion object {
        /**
         * For example, "serviceReadyForEngineComm" gives SERVICE_READY_FOR_ENGINE_COMM, while null
         * or "ServiceReadyForEngineComm" gives NOT_SUPPORTED, because the comparison is
         * case-sensitive.
         */
        fun fromString(methodName: String?): EngineCommStateSyncMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
