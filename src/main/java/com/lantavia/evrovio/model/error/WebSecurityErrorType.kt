/*
 * Defines one error case whose ErrorCode.errorCode is the string "Unknown".
 */
package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode

enum class WebSecurityErrorType(val code: String): ErrorCode {
    UNKNOWN("Unknown");

    override val errorCode: String
        get() = code
}
