package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode

enum class ValdeNorErrorType(val code: String) : ErrorCode {
    ;

    override val errorCode: String
        get() = code
}
