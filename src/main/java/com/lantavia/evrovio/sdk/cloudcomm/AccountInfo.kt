package com.lantavia.evrovio.sdk.cloudcomm

import wm.c_2

/**
 * All fields are nullable, so callers must handle any missing value.
 */
data class AccountInfo(
    @c_2("name") val name: String?,
    @c_2("email") val email: String?,
    @c_2("profileIconUrl") val profileIconUrl: String?,
    @c_2("userStatus") val userStatus: String?,
)
