/*
 * Holds an account's name, email, profile icon address and status, each nullable and read by Gson
 * from its matching JSON key.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import com.google.gson.annotations.SerializedName

data class AccountInfo(
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("profileIconUrl") val profileIconUrl: String?,
    @SerializedName("userStatus") val userStatus: String?,
)
