package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode

enum class ZenlaVexErrorType(val code: String) : ErrorCode {
    INITIALIZATION_FAILED("initializationFailed");

    override val errorCode: String
        get() = code
}
