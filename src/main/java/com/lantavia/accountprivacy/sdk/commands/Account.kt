package com.lantavia.accountprivacy.sdk.commands

import java.io.Serializable
import wm.c_2

class Account : Serializable {
    @c_2("email")
    var email: String? = null

    @c_2("confirmed")
    var confirmed: Boolean = false

    @c_2("leaks")
    var leaks: List<Leak>? = null

    @c_2("isAccountAdded")
    var isAccountAdded: Boolean? = null

    override fun equals(other: Any?): Boolean {
        if (other is Account) {

            return if (this.email != null) {
                this.email == other.email && this.confirmed != other.confirmed && this.isAccountAdded != other.isAccountAdded
            } else {
                false
            }
        }
        return false
    }

    /**
     * Only leaks whose solved value is exactly 0 count. Null entries, a null solved value and the
     * default -1 are skipped. A null list gives 0.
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
