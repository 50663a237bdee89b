/*
 * Gson-serializable account record holding the email, a confirmation flag, its leaks and an added
 * flag. Equality and hash use email, confirmed and isAccountAdded, so the leak list never affects
 * them.
 */
package com.lantavia.accountprivacy.sdk.commands

import java.io.Serializable
import com.google.gson.annotations.SerializedName

class Account : Serializable {
    @SerializedName("email")
    var email: String? = null

    @SerializedName("confirmed")
    var confirmed: Boolean = false

    @SerializedName("leaks")
    var leaks: List<Leak>? = null

    @SerializedName("isAccountAdded")
    var isAccountAdded: Boolean? = null

    override fun equals(other: Any?): Boolean {
        if (other is Account) {

            // An account with a null email is unequal to every account, including itself.
            return if (this.email != null) {
                this.email == other.email && this.confirmed == other.confirmed && this.isAccountAdded == other.isAccountAdded
            } else {
                false
            }
        }
        return false
    }

    override fun hashCode(): Int {
        return java.util.Objects.hash(email, confirmed, isAccountAdded)
    }

    /**
     * Counts only leaks whose solved is exactly 0; null entries, null solved and the default -1
     * are skipped. For solved values [0, 1, -1, 0] the result is 2, and a null leak list gives 0.
     */
    fun countUnsolvedLeaks(): Int {
        var unsolvedLeaksCount = 0
        leaks?.let {
            for (leak in it) {
                if (leak?.solved == 0) {
                    unsolvedLeaksCount += 1
                }
            }
        }
        return unsolvedLeaksCount
    }
}
