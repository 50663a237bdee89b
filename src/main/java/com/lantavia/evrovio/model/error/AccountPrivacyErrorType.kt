package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode

enum class AccountPrivacyErrorType(val code: String) : ErrorCode {
    DUPLICATE_EMAIL("duplicateEmail"),
    ADD_BANNED_EMAIL("addBannedEmail"),
    EMAIL_NOT_FOUND("emailNotFound"),
    ADD_EMAILS_ALL_TIME_LIMIT_REACHED("addEmailsAllTimeLimitReached"),
    INVALID_CODE("invalidCode"),
    INVALID_PAIR("invalidPair"),
    INVALID_EMAIL("invalidEmail"),
    VALIDATE_LIMIT_REACHED("validateLimitReached"),
    RESEND_LIMIT_REACHED("resendLimitReached"),
    UNKNOWN_ERROR("unknownError");

    override val errorCode: String
        get() = code
}
