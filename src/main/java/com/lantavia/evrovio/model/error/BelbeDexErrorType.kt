package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode

enum class BelbeDexErrorType(val code: String) : ErrorCode {
    INITIALIZATION_FAILED("initializationFailed"),
    CHAT_EMPTY_URL("chatEmptyUrl"),
    CHAT_MISSING_ACCESSIBILITY_PERMISSION("chatMissingAccessibilityPermission");

    override val errorCode: String
        get() = code
}
