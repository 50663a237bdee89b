/*
 * Chooses tokenLogin's path: temporary-token native login or auto login.
 */
package com.lantavia.evrovio.sdk.cloudcomm

enum class LoginType {
    NATIVE,
    AUTOLOGIN
}
