/*
 * Lists these error cases, each reporting its constructor string as its ErrorCode.errorCode.
 */
package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode

enum class FentaRelErrorType(val code: String): ErrorCode {
    ALREADY_STARTED("alreadyStarted"),
    NO_VPN_PERMISSION("vpn"),
    ALREADY_INSTALLED("alreadyInstalled"),
    UNKNOWN_ERROR("unknownError");

    /**
     * Returns the constructor string as is, so NO_VPN_PERMISSION yields "vpn".
     */
    override val errorCode: String
        get() = code
}
