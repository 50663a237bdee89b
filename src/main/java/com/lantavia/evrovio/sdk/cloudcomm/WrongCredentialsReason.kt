package com.lantavia.evrovio.sdk.cloudcomm

/**
 * Why the cloud stopped accepting the stored credentials (the reason of an InvalidCredentials
 * event).
 */
enum class WrongCredentialsReason {
    LOGOUT,
    EULA_BROKEN,
    INVALIDATE_MANY,
    DEVICE_REMOVED,
    MEMBER_LEFT_GROUP,
    MEMBER_REMOVED,
    ACCOUNT_DELETED
}
