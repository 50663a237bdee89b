package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode

enum class AppAnomalyErrorType(val code: String) : ErrorCode {
    INITIALIZATION_FAILED("initializationFailed"),
    MISSING_ACCESSIBILITY_PERMISSION("missingAccessibilityPermission"),
    EMPTY_PACKAGE_NAME("emptyPackageName");

    override val errorCode: String
        get() = code
}
