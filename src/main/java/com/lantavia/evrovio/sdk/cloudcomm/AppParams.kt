package com.lantavia.evrovio.sdk.cloudcomm

import wm.c_2

/**
 * The single field is nullable, so callers must handle a missing level.
 */
data class AppParams(
    @c_2("level") val level: String?,
)
