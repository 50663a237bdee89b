/*
 * Defines the account-privacy command family. Each nested CMD_ class carries its request
 * parameters and a typed callback. execute() either rejects the command because the "acc_privacy"
 * feature is missing or hands the whole object to CommandsHandlerImpl. The error type is fixed to
 * AccountPrivacyError, while the result type T varies by command (Unit, PeriodicCheck,
 * ListResponse). EVT_ON_PERIODIC_CHECK_COMPLETED is an event saying whether a periodic check found
 * new leaks.
 */
package com.lantavia.accountprivacy.sdk.commands

import app.evrovio.logging.EvroVioLogger
import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.ServerError

open class ACCOUNT_PRIVACY<T>(val cmdCallback: (EvroVioResponse<T, AccountPrivacyError>) -> Unit) : Commands() {
    override val features: List<String>
        get() = listOf("acc_privacy")

    override fun execute() {
        // Without the feature, the callback gets a NoSubscription server error and returns before
        // the handler is reached, so the command is never sent.
        if (!hasFeatures()) {
            EvroVioLogger.logErrorWithTag(
                tag = TAG,
                message = "No subscription for command: ${this::class.java.name}"
            )
            cmdCallback.invoke(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription)))
            return
        }

        // Passing `this` lets the handler dispatch on the concrete subclass and later answer
        // through that command's own callback.
        CommandsHandlerImpl.sendAccountPrivacyCommand(this)
    }

    override fun isModuleSet(): Boolean {
        return CommandsHandlerImpl.isModuleInitialized()
    }

    /**
     * Generic types are erased at runtime, so this cast does not check the error. It only lets the
     * callback, declared with AccountPrivacyError, accept it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        cmdCallback.invoke(EvroVioResponse.Error(error as EvroVioResponseError<AccountPrivacyError>))
    }

    /**
     * Each subclass's `callback` is also passed up as cmdCallback, so both names refer to the same
     * function.
     */
    class CMD_ADD_ACCOUNT(val email: String, val callback: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<Unit>(callback)
    class CMD_CHECK(val shouldCheckTimeLimit: Boolean, val callback: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<Unit>(callback)
    class CMD_GET_PERIODIC_CHECK(val callback: (EvroVioResponse<PeriodicCheck, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<PeriodicCheck>(callback)
    class CMD_LIST(val callback: (EvroVioResponse<ListResponse, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<ListResponse>(callback)
    class CMD_REMOVE_ACCOUNT(val email: String, val callback: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<Unit>(callback)
    class CMD_RESEND_VALIDATION(val email: String, val callback: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<Unit>(callback)
    /**
     * When days is omitted it defaults to AccountPrivacy.DEFAULT_CHECK_PERIOD_VALUE, which is 3.
     */
    class CMD_SET_PERIODIC_CHECK(val status: Boolean, val days: Int = AccountPrivacy.DEFAULT_CHECK_PERIOD_VALUE, val callback: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<Unit>(callback)
    class CMD_SOLVE_LEAK(val leak: Leak, val callback: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<Unit>(callback)
    class CMD_UNSOLVE_LEAK(val leak: Leak, val callback: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<Unit>(callback)
    class CMD_VALIDATE_ACCOUNT(val email: String, val code: String, val callback: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) : ACCOUNT_PRIVACY<Unit>(callback)

    class EVT_ON_PERIODIC_CHECK_COMPLETED(val newLeaksFound: Boolean) : Events()

    companion object {
        private const val TAG = "ACCOUNT_PRIVACY"
    }
}
