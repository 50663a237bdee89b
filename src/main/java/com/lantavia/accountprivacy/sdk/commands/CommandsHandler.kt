/*
 * Contract for delivering each account-privacy command, with one method per CMD_ subclass of
 * ACCOUNT_PRIVACY. Every method returns nothing and takes the command object itself, which carries
 * both the parameters and the callback. Results and errors therefore flow back through that
 * callback.
 */
package com.lantavia.accountprivacy.sdk.commands

import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_CHECK
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_GET_PERIODIC_CHECK
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_LIST
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_REMOVE_ACCOUNT
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_RESEND_VALIDATION
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_SET_PERIODIC_CHECK
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_SOLVE_LEAK
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_UNSOLVE_LEAK
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY.CMD_VALIDATE_ACCOUNT

interface CommandsHandler {
    fun sendAddAccountCommand(cmd: CMD_ADD_ACCOUNT)
    fun sendListCommand(cmd: CMD_LIST)
    fun sendValidateAccountCommand(cmd: CMD_VALIDATE_ACCOUNT)
    fun sendResendValidationCommand(cmd: CMD_RESEND_VALIDATION)
    fun sendCheckCommand(cmd: CMD_CHECK)
    fun sendSolveLeakCommand(cmd: CMD_SOLVE_LEAK)
    fun sendUnsolveLeakCommand(cmd: CMD_UNSOLVE_LEAK)
    /**
     * The periodic-check pair is named set/get instead of send, but it follows the same pattern:
     * the command's callback receives Unit or the PeriodicCheck.
     */
    fun setPeriodicCheck(cmd: CMD_SET_PERIODIC_CHECK)
    fun getPeriodicCheck(cmd: CMD_GET_PERIODIC_CHECK)
    fun sendRemoveAccountCommand(cmd: CMD_REMOVE_ACCOUNT)
}
