package com.lantavia.accountprivacy.sdk.commands

import android.text.TextUtils
import java.io.Serializable
import wm.c_2

class Leak : Serializable {
    @c_2("name")
    var name: String? = null

    @c_2("email")
    var email: String? = null

    /**
     * Defaults to -1 rather than null.
     */
    @c_2("timestamp")
    var timestamp: Long? = -1

    @c_2("info")
    var info: Collection<String>? = null

    /**
     * Defaults to -1, so countUnsolvedLeaks does not count a leak whose solved value was never
     * set.
     */
    @c_2("solved")
    var solved: Int? = -1

    /**
     * info is not part of the comparison.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Leak) {
            TextUtils.equals(this.email, other.email)
                    && TextUtils.equals(this.name, other.name)
                    && this.timestamp == other.timestamp
                    && this.solved == other.solved
        } else false
    }
}
