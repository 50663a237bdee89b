/*
 * A singleton that keeps a cached list of monitored email accounts and their leaks in step with a
 * remote data source. Each public call launches a coroutine on an IO scope and awaits the remote
 * call. Calls that change accounts update the cache under its own lock when the code is 0, then
 * save it as JSON in PeriodicCheckSettings. The response code goes to the listener on the main
 * dispatcher. Observers get scan results from performCheck only when it is asked to notify them,
 * and they control whether the daily check receiver stays registered.
 */
package account.repository

import app.evrovio.logging.EvroVioLogger
import com.bd.android.shared.SharedUtils
import com.lantavia.accountprivacy.sdk.commands.Account
import com.lantavia.accountprivacy.sdk.commands.Leak
import com.lantavia.accountprivacy.sdk.commands.createAccount
import com.lantavia.privacysdk.receivers.CheckReceiver
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import settings.PeriodicCheckSettings
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import time.Clock

object AccountRepository {
    /**
     * Retry delay in seconds from the last time-limited check; it is set only when performCheck
     * gets code 1 with shouldCheckTimeLimit true.
     */
    private var errorCode: Int = 0
    /**
     * Gson needs this token to keep the List element type for both toJson and fromJson.
     */
    private var accountListType: Type = object : TypeToken<List<Account>>() {}.type
    private var dataSource: RemoteDataSource = RemoteDataSourceImpl()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls can still
     * run.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Guarded by synchronizing on the list itself, and kept sorted only when it is replaced
     * through setAccounts.
     */
    private val accounts: MutableList<Account> = mutableListOf()
    /**
     * A concurrent queue lets notifyOnScanCompleted iterate while observers are added or removed
     * from other threads.
     */
    private val observers: ConcurrentLinkedQueue<ScanObserver> = ConcurrentLinkedQueue()

    fun validateAccount(email: String?, code: String?, listener: ResultCallback) {
        scope.launch {
            val response = dataSource.validateAccount(email, code)
            if (response.code == 0) {
                synchronized(accounts) {
                    // If no cached account has this email, nothing changes, but the list is still
                    // saved.
                    accounts.firstOrNull { it.email == email }?.confirmed = true
                }
                // Called outside the lock because persistAccounts takes its own locked snapshot.
                persistAccounts()
            }
            withContext(Dispatchers.Main) { listener.onResult(response.code) }
        }
    }

    fun addAccount(email: String?, listener: ResultCallback) {
        // Bad input is answered with 171 at once on the caller's thread, with no network call.
        if (email.isNullOrEmpty() || !SharedUtils.checkEmail(email)) {
            listener.onResult(171)
            return
        }
        scope.launch {
            val response = dataSource.addAccount(email)
            val responseCode = response.code
            if (responseCode == 0)
            {
                synchronized(accounts) {
                    // Appended unconfirmed with empty leaks, at the end of the list, without
                    // re-sorting or checking for an existing entry with the same email.
                    accounts.add(Account().createAccount(email, false, mutableListOf(), false))
                }
                persistAccounts()
            }
            withContext(Dispatchers.Main) { listener.onResult(responseCode) }
        }
    }

    fun listAccounts(listener: ListCallback) {
        scope.launch {
            val response = dataSource.getAccounts()
            // A server list replaces the saved JSON and the cache. A null value falls back to the
            // saved JSON.
            if (response.value != null) {
                persistAccountList(response.value)
                setAccounts(response.value)
            } else {
                loadPersistedAccounts()
            }
            // The listener receives the shared mutable list itself, so later background updates
            // can change what it holds.
            withContext(Dispatchers.Main) { listener.onResult(response.code, accounts) }
        }
    }

    fun checkAccounts(shouldCheckTimeLimit: Boolean, listener: ResultCallback) {
        performCheck(shouldCheckTimeLimit, listener)
    }

    fun resendValidation(email: String?, listener: ResultCallback) {
        scope.launch {
            val response = dataSource.resendValidation(email)
            withContext(Dispatchers.Main) { listener.onResult(response.code) }
        }
    }

    fun addObserver(observer: ScanObserver) {
        //start scheduled check when periodic check is enabled
        EvroVioProvider.context?.let {
            if (PeriodicCheckSettings.isPeriodicCheckEnabled()){
                CheckReceiver.register(it)
                CheckReceiver.scheduleDaily(it)
            }
        }
        if (!observers.contains(observer)){
            EvroVioLogger.logDebugWithCaller("AccountRepository -> Add new observer {$observer} ; size=${observers.size}")
            observers.add(observer)
        }
    }

    fun removeObserver(observer: ScanObserver) {
        if (observers.contains(observer)) {
            EvroVioLogger.logDebugWithCaller("AccountRepository -> Remove observer size=${observers.size}")
            observers.remove(observer)
        }

        //cancel scheduled check when last observer unregisters
        if (observers.isEmpty()) {
            EvroVioProvider.context?.let {
                CheckReceiver.unregister(it)
                CheckReceiver.cancelDaily(it)
            }
        }
    }

    fun solveLeak(leak: Leak?, listener: ResultCallback) {
        scope.launch {
            // Only the response code is reported; the cached leaks are not touched, so the change
            // shows only after listAccounts reloads.
            val response = dataSource.discardLeak(leak, true)
            withContext(Dispatchers.Main) { listener.onResult(response.code) }
        }
    }

    fun unsolveLeak(leak: Leak?, listener: ResultCallback) {
        scope.launch {
            val response = dataSource.discardLeak(leak, false)
            withContext(Dispatchers.Main) { listener.onResult(response.code) }
        }
    }

    fun removeAccount(email: String?, listener: ResultCallback) {
        scope.launch {
            val response = dataSource.removeAccount(email)
            if (response.code == 0) {
                synchronized(accounts) {
                    accounts.firstOrNull { it.email == email }?.let {
                        accounts.remove(it)
                    }
                }
                persistAccounts()
            }
            withContext(Dispatchers.Main) { listener.onResult(response.code) }
        }
    }

    /**
     * Codes 161 and 162 refresh state and, if notifyObservers is true, report new leaks as true or
     * false. Code 0 refreshes without notifying. Code 1 records the time limit. Any other code is
     * only passed to the listener, which may be null for callers that do not need the result.
     */
    fun performCheck(shouldCheckTimeLimit: Boolean, listener: ResultCallback?, notifyObservers: Boolean = false) {
        scope.launch {
            val result = dataSource.checkOverflow(accounts)
            val responseCode = result.code
            when(responseCode) {
                // new leaks found
                161 -> {
                    refreshAfterCheck(shouldCheckTimeLimit)
                    if (notifyObservers) {
                        notifyOnScanCompleted(true)
                    }
                }
                // no new leaks found
                162 -> {
                    refreshAfterCheck(shouldCheckTimeLimit)
                    if (notifyObservers) {
                        notifyOnScanCompleted(false)
                    }
                }
                0 -> {
                    refreshAfterCheck(shouldCheckTimeLimit)
                }
                // time limit reached, the value carries the retry delay
                1 -> {
                    if (shouldCheckTimeLimit) {
                        PeriodicCheckSettings.lastTimeLimitCheck = Clock.now()
                        // For code 1 the value must be a RetryAfter; anything else throws
                        // ClassCastException inside the coroutine and no result is delivered.
                        val retryAfter = result.value as RemoteDataSource.RetryAfter
                        errorCode = retryAfter.seconds
                    }
                }
            }
            withContext(Dispatchers.Main) { listener?.onResult(responseCode) }
        }
    }

    private fun refreshAfterCheck(shouldCheckTimeLimit: Boolean) {
        // Saves the cache and stamps lastCheckTime; lastTimeLimitCheck is stamped only for
        // time-limited checks.
        persistAccounts()
        PeriodicCheckSettings.lastCheckTime = Clock.now()
        if (shouldCheckTimeLimit) {
            PeriodicCheckSettings.lastTimeLimitCheck = Clock.now()
        }
    }

    private fun notifyOnScanCompleted(newLeaksFound: Boolean) {
        EvroVioLogger.logDebugDefaultTag("notifyOnScanCompleted, mObservers size= ${observers.size}")
        // Called from the IO coroutine, so observers run off the main thread.
        for (scanObserver in observers) {
            EvroVioLogger.logDebugDefaultTag("notifyOnScanCompleted announce onScanCompleted -> newLeaksFound = ${newLeaksFound}")
            scanObserver.onScanCompleted(newLeaksFound)
        }
    }

    private fun setAccounts(accountsList: List<Account>) {
        // Both sorts are stable, so the second one (confirmed) is the primary key and leak order
        // holds within each group. Example: A(confirmed, leaks), B(unconfirmed, none),
        // C(unconfirmed, leaks) become A, C, B after the first sort and C, B, A after the second.
        val sortedAccountList = accountsList.sortedWith(LeaksFirstComparator()).sortedWith(ConfirmedComparator())
        synchronized(accounts) {
            accounts.clear()
            accounts.addAll(sortedAccountList)
        }
    }

    private fun loadPersistedAccounts() {
        val accountsJson = PeriodicCheckSettings.getAccountsJson()
        // An empty string means nothing was saved, and the current cache is kept. Malformed JSON
        // makes Gson throw.
        if (accountsJson.isNotEmpty()) {
            val myAccounts: List<Account> = Gson().fromJson(accountsJson, accountListType)
            setAccounts(myAccounts)
        }
    }

    private fun persistAccounts() {
        // The copy is taken under the lock so JSON writing runs without holding it.
        persistAccountList(synchronized(accounts) { accounts.toList() })
    }

    private fun persistAccountList(accountsList: List<Account>) {
        val accountsJson: String = Gson().toJson(accountsList, accountListType)
        PeriodicCheckSettings.setAccountsJson(accountsJson)
    }

    private class LeaksFirstComparator : Comparator<Account> {
        override fun compare(acc1: Account, acc2: Account): Int {
            // compareValues puts null before false before true, so with the arguments swapped an
            // account with null leaks sorts after one with an empty list.
            return compareValues(acc2.leaks?.isNotEmpty(), acc1.leaks?.isNotEmpty())
        }
    }

    private class ConfirmedComparator : Comparator<Account> {
        override fun compare(acc1: Account, acc2: Account): Int {
            // Ascending, so unconfirmed (false) accounts sort before confirmed ones.
            return compareValues(acc1.confirmed, acc2.confirmed)
        }
    }
}
