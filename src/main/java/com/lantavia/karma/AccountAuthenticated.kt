/*
 * Groups const string constants: one EVENT_NAME and the keys and values that follow it, such as
 * LOGIN, AUTOLOGIN and SWITCH_CONTEXT after AUTHENTICATION_TYPE, and SUCCESS and FAIL after
 * AUTHENTICATION_STATUS. Being const val, each is inlined where it is used.
 */
package com.lantavia.karma

internal object AccountAuthenticated {

    const val EVENT_NAME = "m_account_authenticated"

    const val AUTHENTICATION_TYPE = "authentication_type"

    const val LOGIN = "login"

    const val AUTOLOGIN = "autologin"

    const val SWITCH_CONTEXT = "switch_context"

    const val AUTHENTICATION_STATUS = "authentication_status"

    const val SUCCESS = "success"

    const val FAIL = "fail"

    const val AUTHENTICATION_FAIL_REASON = "authentication_fail_reason"

    const val AUTHENTICATION_FAIL_SUBREASON = "authentication_fail_subreason"

    const val NEW_GROUP_TYPE = "new_group_type"

    const val NEW_GROUP_LABEL = "new_group_label"

    const val NEW_ROLE = "new_role"

    const val OLD_GROUP_TYPE = "old_group_type"

    const val OLD_GROUP_LABEL = "old_group_label"

    const val OLD_ROLE = "old_role"
}
