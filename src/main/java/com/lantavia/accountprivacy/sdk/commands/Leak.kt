/*
 * Gson-serializable leak record. timestamp and solved start at -1 until set, and
 * Account.countUnsolvedLeaks treats solved == 0 as unsolved. info is left out of equality and
 * hash, so leaks differing only in info are equal.
 */
package com.lantavia.accountprivacy.sdk.commands

import android.text.TextUtils
import java.io.Serializable
import com.google.gson.annotations.SerializedName

class Leak : Serializable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("timestamp")
    var timestamp: Long? = -1

    @SerializedName("info")
    var info: Collection<String>? = null

    @SerializedName("solved")
    var solved: Int? = -1

    override fun equals(other: Any?): Boolean {
        return if (other is Leak) {
            // TextUtils.equals treats two null strings as equal, so leaks with no email or name
            // can still match.
            TextUtils.equals(this.email, other.email)
                    && TextUtils.equals(this.name, other.name)
                    && this.timestamp == other.timestamp
                    && this.solved == other.solved
        } else false
    }

    /**
     * Hashes the same four fields as equals, with null counted as 0 and a multiplier of 31, so
     * equal leaks always share a hash.
     */
    override fun hashCode(): Int {
        var result = email?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (timestamp?.hashCode() ?: 0)
        result = 31 * result + (solved?.hashCode() ?: 0)
        return result
    }
}
