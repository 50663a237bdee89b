/*
 * Turns account-privacy commands into calls on AccountRepository or PeriodicCheckSettings and
 * reports each outcome through the command's own callback. sendAccountPrivacyCommand picks a
 * handler by command type. Each repository handler waits for a numeric result code, maps it
 * through a when block to an EvroVioResponse Success or Error, then logs it and delivers it. The
 * object also gives ModulesManager a listener whose feature updates add or remove one
 * ScanObserver, so that finished periodic scans are re-sent as EVT_ON_PERIODIC_CHECK_COMPLETED
 * events. Scan events are forwarded only after a feature update containing acc_privacy differs
 * from the state stored in EvroVioSettings.
 */
package com.lantavia.accountprivacy.sdk.commands

import android.content.Context
import account.repository.AccountRepository
import account.repository.ListCallback
import account.repository.ResultCallback
import account.repository.ScanObserver
import app.evrovio.logging.EvroVioLogger
import app.events2.EventDispatcher
import com.lantavia.privacysdk.receivers.CheckReceiver
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.ModulesManager
import com.lantavia.evrovio.sdk.core.ServerError
import settings.PeriodicCheckSettings

/**
 * Because this is a Kotlin object, its flag and observer field are shared by every caller in the
 * process. Each handler below returns at once, and its result arrives later through the callback
 * built inside it.
 */
object CommandsHandlerImpl : CommandsHandler {

    private const val TAG = "AccountPrivacyCommandsHandler"

    /**
     * registerModuleListener sets this to true, and nothing in this object resets it. It records
     * that the listener was handed to ModulesManager, not that the account-privacy feature is
     * enabled.
     */
    private var isModuleInitialized = false
    /**
     * Holds the one observer added to AccountRepository, and null means none is added.
     * registerEvents checks it before adding and unregisterEvents clears it after removing, so no
     * more than one observer is added from here at a time.
     */
    private var mEventObserver: ScanObserver? = null

    /**
     * This listener is the only place in the object that reaches registerOrUnregisterEvents, so
     * scan forwarding depends on ModulesManager sending feature updates to it.
     */
    private val mModuleListener = object : ModulesManager.ModuleListener {
        override fun getSdkVersion(): String {
            // A fixed version string reported to ModulesManager for this module.
            return "AccountPrivacySDK: 2.1.56"
        }

        // Does nothing, so an observer that is already added stays on AccountRepository after
        // dispose.
        override fun dispose() {}

        // Only delegates to the interface's default, so events received here change no state in
        // this object.
        override fun eventReceived(param: Any) { super.eventReceived(param) }

        override fun onFeaturesUpdated(features: Set<String>) {
            // Example: features {"acc_privacy"} with a stored state of false makes
            // hasAccountPrivacy true, so the branch below adds the observer and stores true. A
            // later set without acc_privacy removes the observer and stores false.
            val hasAccountPrivacy: Boolean = features.contains("acc_privacy")
            // Acts only when the feature set disagrees with the state held by EvroVioSettings, so a
            // repeated update with the same features does nothing. The comparison is against that
            // stored flag, not against whether mEventObserver is currently set.
            if (hasAccountPrivacy != EvroVioSettings.getAccountPrivacyState()) {
                // The observer is changed before the new state is stored. If this call throws, the
                // stored flag keeps its old value and the next matching update tries again.
                registerOrUnregisterEvents(hasAccountPrivacy)
                EvroVioSettings.setAccountPrivacyState(hasAccountPrivacy)
            }

        }
    }

    fun isModuleInitialized() = isModuleInitialized

    /**
     * The flag is set only after registerListener returns, so it stays false if that call throws.
     */
    fun registerModuleListener() {
        ModulesManager.registerListener(mModuleListener)
        isModuleInitialized = true
    }

    private fun registerEvents() {
        EvroVioLogger.logDebugWithCaller("AP CommandsHandlerImpl mEventObserver=$mEventObserver")
        // A repeated call with an observer already present only logs, so a second observer is
        // never stacked on the repository.
        if (mEventObserver == null) {
            mEventObserver = object : ScanObserver {
                override fun onScanCompleted(newLeaksFound: Boolean) {
                    EvroVioLogger.logDebugWithCaller("AP CommandsHandlerImpl onScanCompleted -> newLeaksFound=$newLeaksFound")
                    // Forwards the repository's newLeaksFound flag unchanged inside an event, so
                    // listeners see a value of true or false exactly as it came from the scan.
                    EventDispatcher.dispatch(ACCOUNT_PRIVACY.EVT_ON_PERIODIC_CHECK_COMPLETED(newLeaksFound))
                }
            }
            // Reads back the field assigned just above, because the field is a nullable var and
            // addObserver takes a non-null observer.
            AccountRepository.addObserver(mEventObserver!!)
        }
    }

    /**
     * true leads to registerEvents and false to unregisterEvents. Both calls are idempotent, so
     * calling twice with the same value changes nothing.
     */
    private fun registerOrUnregisterEvents(add: Boolean) {
        if (add) {
            registerEvents()
        } else {
            unregisterEvents()
        }
    }

    private fun unregisterEvents() {
        // With no observer present this does nothing. Clearing the field after removal lets a
        // later registerEvents build and add a new observer.
        mEventObserver?.let {
            AccountRepository.removeObserver(it)
            mEventObserver = null
        }
    }

    fun sendAccountPrivacyCommand(cmd: ACCOUNT_PRIVACY<*>) {

        // This when is a statement, so a cmd that matches none of the listed types falls through
        // with no repository call and no callback.
        when (cmd) {
            is ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT -> sendAddAccountCommand(cmd)
            is ACCOUNT_PRIVACY.CMD_VALIDATE_ACCOUNT -> sendValidateAccountCommand(cmd)
            is ACCOUNT_PRIVACY.CMD_CHECK -> sendCheckCommand(cmd)
            is ACCOUNT_PRIVACY.CMD_SOLVE_LEAK -> sendSolveLeakCommand(cmd)
            is ACCOUNT_PRIVACY.CMD_UNSOLVE_LEAK -> sendUnsolveLeakCommand(cmd)
            is ACCOUNT_PRIVACY.CMD_LIST -> sendListCommand(cmd)
            is ACCOUNT_PRIVACY.CMD_REMOVE_ACCOUNT -> sendRemoveAccountCommand(cmd)
            is ACCOUNT_PRIVACY.CMD_RESEND_VALIDATION -> sendResendValidationCommand(cmd)
            is ACCOUNT_PRIVACY.CMD_SET_PERIODIC_CHECK -> setPeriodicCheck(cmd)
            is ACCOUNT_PRIVACY.CMD_GET_PERIODIC_CHECK -> getPeriodicCheck(cmd)
        }
    }

    /**
     * Sends the email to AccountRepository. The reply code is mapped to a response, which is
     * passed to cmd.log and then to cmd.callback.
     */
    override fun sendAddAccountCommand(cmd: ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT) {
        AccountRepository.addAccount(
            cmd.email,
            object : ResultCallback {
                override fun onResult(resultCode: Int) {
                    // Branches are checked from the top and the first match wins. The specific
                    // codes are tested before the 400..600 range, although none of them lies
                    // inside it.
                    val result = when {
                        resultCode == 0 ->
                            EvroVioResponse.Success(Unit)

                        // Keeps the raw code inside AccountPrivacyError.Unknown, so a caller can
                        // still read 163 rather than getting a generic server error.
                        resultCode == 163 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.Unknown(resultCode)
                                )
                            )

                        // Two different codes give the same InvalidParameterEmail error, so a
                        // caller cannot tell which of them the repository returned.
                        resultCode == 32602 || // invalid_parameter
                        resultCode == 171 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.InvalidParameterEmail
                                )
                            )

                        resultCode == 39120 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.LimitReached
                                )
                            )

                        resultCode == 39123 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.ForeverLimitReached
                                )
                            )

                        resultCode == 39121 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.DuplicateEmail
                                )
                            )

                        resultCode == 39122 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.EmailBanned
                                )
                            )

                        // The range is inclusive at both ends. For example, 404 becomes Http(404),
                        // 600 becomes Http(600), and 601 falls through to the unknown server error
                        // below.
                        resultCode in 400..600 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Http(
                                    resultCode
                                )
                            )

                        // Only -102 keeps its number, through ServerError.Other. Every unlisted
                        // code becomes ServerError.getUnknownError() and the original value is dropped.
                        resultCode == -102 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.Other(resultCode))
                            )

                        else ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.getUnknownError())
                            )
                    }

                    // Logging comes before delivery, and both receive the same result object. Both
                    // run on whatever thread AccountRepository uses to call onResult.
                    cmd.log(result)
                    cmd.callback(result)
                }
            }
        )
    }

    /**
     * Passes cmd.shouldCheckTimeLimit straight to the repository. Whether a time limit is applied
     * is decided there, not here.
     */
    override fun sendCheckCommand(cmd: ACCOUNT_PRIVACY.CMD_CHECK) {
        AccountRepository.checkAccounts(
            cmd.shouldCheckTimeLimit,
            object : ResultCallback {
                override fun onResult(resultCode: Int) {
                    // Unlike the other commands, success here is 161 or 162 rather than 0. A
                    // result of 0 falls through to the else branch and is reported as
                    // ServerError.getUnknownError().
                    val result = when {
                        (resultCode == 162 || resultCode == 161) ->
                            EvroVioResponse.Success(Unit)

                        // Same inclusive 400..600 mapping as the other commands. A code such as
                        // 163 matches nothing here and becomes ServerError.getUnknownError().
                        resultCode in 400..600 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Http(
                                    resultCode
                                )
                            )

                        resultCode == -102 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.Other(resultCode))
                            )

                        else ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.getUnknownError())
                            )
                    }

                    cmd.log(result)
                    cmd.callback(result)
                }
            }
        )
    }

    override fun sendListCommand(cmd: ACCOUNT_PRIVACY.CMD_LIST) {
        AccountRepository.listAccounts(
            object : ListCallback {
                // The accounts list is used only on the success branch. For every error code it is
                // ignored and no inventory reaches the caller.
                override fun onResult(resultCode: Int, accounts: MutableList<Account>) {
                    val result = when {
                        resultCode == 0 ->
                            EvroVioResponse.Success(
                                ListResponse().apply {
                                    // Both limits are read from PeriodicCheckSettings at the
                                    // moment the callback runs, not taken from the repository's
                                    // reply, so they show whatever is stored locally at that time.
                                    scanLimit = PeriodicCheckSettings.getScanLimit()
                                    inventoryLimit = PeriodicCheckSettings.getInventoryLimit()
                                    // The inventory is set to the list passed to this callback, as
                                    // it is received.
                                    inventory = accounts
                                })

                        resultCode in 400..600 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Http(
                                    resultCode
                                )
                            )

                        resultCode == -102 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.Other(resultCode))
                            )

                        else ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.getUnknownError())
                            )
                    }

                    cmd.log(result)
                    cmd.callback(result)
                }
            })
    }

    /**
     * Remove recognises only 0, the HTTP range and -102. Any other code, including feature codes
     * that add-account handles, becomes the unknown server error.
     */
    override fun sendRemoveAccountCommand(cmd: ACCOUNT_PRIVACY.CMD_REMOVE_ACCOUNT) {
        AccountRepository.removeAccount(
            cmd.email,
            object : ResultCallback {
                override fun onResult(resultCode: Int) {
                    val result = when {
                        resultCode == 0 ->
                            EvroVioResponse.Success(Unit)

                        resultCode in 400..600 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Http(
                                    resultCode
                                )
                            )

                        resultCode == -102 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.Other(resultCode))
                            )

                        else ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.getUnknownError())
                            )
                    }

                    cmd.log(result)
                    cmd.callback(result)
                }
            })
    }

    /**
     * Resend has its own set of feature codes. 32602 is the only code here that maps to
     * InvalidParameterEmail, so 171, which add-account treats as an invalid email, becomes the
     * unknown server error here.
     */
    override fun sendResendValidationCommand(cmd: ACCOUNT_PRIVACY.CMD_RESEND_VALIDATION) {

        AccountRepository.resendValidation(
            cmd.email,
            object : ResultCallback {
                override fun onResult(resultCode: Int) {
                    val result = when {
                        resultCode == 0 ->
                            EvroVioResponse.Success(Unit)

                        resultCode == 163 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.Unknown(resultCode)
                                )
                            )

                        resultCode == 32602 -> // invalid_parameter
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.InvalidParameterEmail
                                )
                            )

                        // EmailBanned comes from 39150 in this command, from 39122 in add-account
                        // and from 39142 in validate. Each command checks only its own code.
                        resultCode == 39150 -> // email banned
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.EmailBanned
                                )
                            )

                        resultCode == 39151 -> // email not found
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.EmailNotFound
                                )
                            )

                        resultCode == 39152 -> // resend limit reached
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.ResendLimitReached
                                )
                            )

                        resultCode in 400..600 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Http(
                                    resultCode
                                )
                            )

                        resultCode == -102 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.Other(resultCode))
                            )

                        else ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.getUnknownError())
                            )
                    }

                    cmd.log(result)
                    cmd.callback(result)
                }
            })
    }

    /**
     * Solve and unsolve map the same codes: 0, the HTTP range, -102 and 163. The 163 branch comes
     * after -102, but the two values are distinct, so the order does not change the result.
     */
    override fun sendSolveLeakCommand(cmd: ACCOUNT_PRIVACY.CMD_SOLVE_LEAK) {
        AccountRepository.solveLeak(
            cmd.leak,
            object : ResultCallback {
                override fun onResult(resultCode: Int) {
                    val result = when {
                        resultCode == 0 ->
                            EvroVioResponse.Success(Unit)

                        resultCode in 400..600 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Http(
                                    resultCode
                                )
                            )

                        resultCode == -102 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.Other(resultCode))
                            )

                        resultCode == 163 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.Unknown(resultCode)
                                )
                            )

                        else ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.getUnknownError())
                            )
                    }

                    cmd.log(result)
                    cmd.callback(result)
                }
            })
    }

    /**
     * Mirrors sendSolveLeakCommand with the same leak object and the same code mapping, calling
     * unsolveLeak instead.
     */
    override fun sendUnsolveLeakCommand(cmd: ACCOUNT_PRIVACY.CMD_UNSOLVE_LEAK) {
        AccountRepository.unsolveLeak(
            cmd.leak,
            object : ResultCallback {
                override fun onResult(resultCode: Int) {
                    val result = when {
                        resultCode == 0 ->
                            EvroVioResponse.Success(Unit)

                        resultCode in 400..600 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Http(
                                    resultCode
                                )
                            )

                        resultCode == -102 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.Other(resultCode))
                            )

                        resultCode == 163 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.Unknown(resultCode)
                                )
                            )

                        else ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.getUnknownError())
                            )
                    }

                    cmd.log(result)
                    cmd.callback(result)
                }
            })
    }

    /**
     * Sends the email and the code entered by the user together. The repository's answer tells
     * apart a wrong pair, a wrong code, a ban and a limit.
     */
    override fun sendValidateAccountCommand(cmd: ACCOUNT_PRIVACY.CMD_VALIDATE_ACCOUNT) {
        AccountRepository.validateAccount(
            cmd.email,
            cmd.code,
            object : ResultCallback {
                override fun onResult(resultCode: Int) {
                    val result = when {
                        resultCode == 0 ->
                            EvroVioResponse.Success(Unit)


                        resultCode == 163 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.Unknown(resultCode)
                                )
                            )

                        resultCode == 32602 -> // invalid_parameter
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.InvalidParameterEmail
                                )
                            )

                        resultCode == 39140 -> // invalid email-token pair
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.InvalidPair
                                )
                            )

                        // This returns the same LimitReached value that add-account gives for
                        // 39120, so only the command type shows which limit was hit.
                        resultCode == 39141 -> // validate limit reached
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.LimitReached
                                )
                            )

                        resultCode == 39142 -> // email banned
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.EmailBanned
                                )
                            )

                        // Both 32603 and 181 become InvalidCode. 32603 is tested separately from
                        // 32602, which maps to InvalidParameterEmail two branches above.
                        resultCode == 32603 || resultCode == 181 -> //invalid_token
                            EvroVioResponse.Error(
                                EvroVioResponseError.Feature(
                                    AccountPrivacyError.InvalidCode
                                )
                            )

                        resultCode in 400..600 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Http(
                                    resultCode
                                )
                            )

                        resultCode == -102 ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.Other(resultCode))
                            )

                        else ->
                            EvroVioResponse.Error(
                                EvroVioResponseError.Server(ServerError.getUnknownError())
                            )
                    }

                    cmd.log(result)
                    cmd.callback(result)
                }
            })
    }

    /**
     * The status and days are stored before any receiver work, so they are kept even when no
     * Context is available below.
     */
    override fun setPeriodicCheck(cmd: ACCOUNT_PRIVACY.CMD_SET_PERIODIC_CHECK) {
        PeriodicCheckSettings.setEnabled(cmd.status)
        PeriodicCheckSettings.setDays(cmd.days)

        // With a null context the receiver is neither registered nor scheduled, but the settings
        // stay changed and success is still reported.
        val context: Context? = EvroVioProvider.getContext()
        context?.let {
            // Enabling registers the receiver and schedules the daily run, and disabling reverses
            // both. Each pair of calls runs in the same order every time.
            if (cmd.status) {
                CheckReceiver.register(it)
                CheckReceiver.scheduleDaily(it)
            } else if (!cmd.status) {
                CheckReceiver.unregister(it)
                CheckReceiver.cancelDaily(it)
            }
        }

        // Success is reported unconditionally and cmd.log is not called, unlike the
        // repository-backed commands. Delivery is synchronous, on the caller's thread.
        val result = EvroVioResponse.Success(Unit)
        cmd.callback(result)
    }

    /**
     * Reads only the locally stored values, with no repository call, so the callback runs before
     * this method returns.
     */
    override fun getPeriodicCheck(cmd: ACCOUNT_PRIVACY.CMD_GET_PERIODIC_CHECK) {
        val enabled = PeriodicCheckSettings.isEnabled()
        val days = PeriodicCheckSettings.getDays()

        // For example, if setPeriodicCheck last stored status true and days 7, this reports
        // PeriodicCheck(true, 7).
        val result = EvroVioResponse.Success(
            PeriodicCheck(enabled, days)
        )
        cmd.callback(result)
    }
}
