/*
 * Wraps the account-privacy commands of CloudSdk as callback methods: each method builds the
 * matching ACCOUNT_PRIVACY command with the caller's arguments and onResult lambda as its
 * completion block, and CloudSdk.sendCommand dispatches it. The object holds no state between
 * calls, so nothing here forces an order of calls. describeLeak is the only method that sends no
 * command; it just formats a Leak as text.
 */
package accountprivacy

import app.sdk.CloudSdk
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY
import com.lantavia.accountprivacy.sdk.commands.AccountPrivacyError
import com.lantavia.accountprivacy.sdk.commands.Leak
import com.lantavia.accountprivacy.sdk.commands.ListResponse
import com.lantavia.accountprivacy.sdk.commands.PeriodicCheck
import com.lantavia.evrovio.sdk.core.EvroVioResponse

/**
 * Each method sends one command through CloudSdk.sendCommand and passes that command's response
 * to onResult unchanged. Nothing here caches, retries or maps errors.
 */
object AccountPrivacyApi {

    /**
     * Besides getPeriodicCheck, this is the only call whose success value carries data: a
     * ListResponse.
     */
    fun listAccounts(onResult: (EvroVioResponse<ListResponse, AccountPrivacyError>) -> Unit) {
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_LIST {
                onResult(it)
            }
        )
    }

    fun addAccount(email: String, onResult: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) {
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT(email) {
                onResult(it)
            }
        )
    }

    fun removeAccount(email: String, onResult: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) {
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_REMOVE_ACCOUNT(email) {
                onResult(it)
            }
        )
    }

    fun resendValidation(email: String, onResult: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) {
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_RESEND_VALIDATION(email) {
                onResult(it)
            }
        )
    }

    /**
     * The email and code go out together in one command, so the code is checked outside this
     * object.
     */
    fun validateAccount(email: String, code: String, onResult: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) {
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_VALIDATE_ACCOUNT(email, code) {
                onResult(it)
            }
        )
    }

    fun checkAccounts(shouldCheckTimeLimit: Boolean, onResult: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) {
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_CHECK(shouldCheckTimeLimit) {
                onResult(it)
            }
        )
    }

    fun setPeriodicCheck(status: Boolean, days: Int?, onResult: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit) {
        // A null days falls back to 3, so setPeriodicCheck(true, null) sends status true with 3
        // days; any non-null value, including 0 or a negative number, passes through without a
        // check.
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_SET_PERIODIC_CHECK(status, days ?: 3) {
                onResult(it)
            }
        )
    }

    fun getPeriodicCheck(onResult: (EvroVioResponse<PeriodicCheck, AccountPrivacyError>) -> Unit) {
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_GET_PERIODIC_CHECK {
                onResult(it)
            }
        )
    }

    /**
     * This is a member extension, so callers need AccountPrivacyApi in scope to use it; it formats
     * five Leak fields into one line and sends no command.
     */
    fun Leak.describeLeak(): String {
        return "email: $email, info: $info, name: $name, solved: $solved, timestamp: $timestamp"
    }

    fun solveLeak(
        leak: Leak,
        onResult: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit
    ) {
        // The whole Leak is handed to the command, not only its email; unsolveLeak does the same.
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_SOLVE_LEAK(leak) {
                onResult(it)
            }
        )
    }

    fun unsolveLeak(
        leak: Leak,
        onResult: (EvroVioResponse<Unit, AccountPrivacyError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            ACCOUNT_PRIVACY.CMD_UNSOLVE_LEAK(leak) {
                onResult(it)
            }
        )
    }
}
