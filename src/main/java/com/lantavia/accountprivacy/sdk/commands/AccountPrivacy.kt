/*
 * Default periodic-check period, used when CMD_SET_PERIODIC_CHECK gets no days.
 */
package com.lantavia.accountprivacy.sdk.commands

class AccountPrivacy {
    companion object {
        const val DEFAULT_CHECK_PERIOD_VALUE = 3
    }
}
