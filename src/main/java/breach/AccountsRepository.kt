/*
 * Keeps a list of monitored email accounts in sync with a remote breach service and caches it as
 * JSON in PrivacyPrefs. Each public operation launches a coroutine on a background scope, calls
 * the remote source, and on status 0 updates the shared accounts list under its lock and persists
 * it. It then reports the raw status to the listener on the main thread. The first observer
 * registration registers CheckReceiver and its daily schedule, and removing the last observer
 * undoes both. init must run first, since appContext stays null until then and receivers cannot be
 * registered.
 */
package breach

import android.content.Context
import accountprivacy.AccountPrivacyData
import accountprivacy.PrivacyLeak
import app.account.AccountBuilders
import com.bd.android.shared.SharedUtils
import com.lantavia.privacysdk.receivers.CheckReceiver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import privacy.prefs.PrivacyPrefs

class AccountsRepository {

    companion object {

        private var instance: AccountsRepository? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): AccountsRepository = instance ?: run {
            val newInstance = AccountsRepository()
            instance = newInstance
            newInstance
        }
    }

    private class ByNameComparator: Comparator<AccountPrivacyData> {
        override fun compare(a1: AccountPrivacyData, a2: AccountPrivacyData): Int = compareValues(a1.username, a2.username)
    }

    private class ByLeakStateComparator: Comparator<AccountPrivacyData> {
        /**
         * compareValues on Boolean? puts null first, then false, then true, so accounts with null
         * items come before empty ones, which come before accounts with leaks.
         */
        override fun compare(a1: AccountPrivacyData, a2: AccountPrivacyData): Int = compareValues(a1.items?.isNotEmpty(), a2.items?.isNotEmpty())
    }

    private class ByCreatedComparator: Comparator<AccountPrivacyData> {
        /**
         * Orders by the enabled flag, with false before true.
         */
        override fun compare(a1: AccountPrivacyData, a2: AccountPrivacyData): Int = compareValues(a1.enabled, a2.enabled)
    }

    private var receiversRegistered = false
    /**
     * Used until init supplies another BreachRepository.
     */
    private var remoteSource: BreachRepository = RemoteBreachRepository()
    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val accounts: MutableList<AccountPrivacyData> = ArrayList()
    private val observers: MutableList<BreachActionListener> = ArrayList()
    private val listType = object : TypeToken<List<AccountPrivacyData>>() {}.type
    private var appContext: Context? = null
    /**
     * Holds the cooldown seconds from the last scan-triggered check that returned status 1.
     */
    private var pendingCount = 0

    fun init(ctx: Context, remoteDataSource: BreachRepository) {
        appContext = ctx
        remoteSource = remoteDataSource
    }

    fun registerObserver(observer: BreachActionListener) {
        // If appContext is still null, the flag stays false, so a later call tries the
        // registration again.
        if (!receiversRegistered) {
            appContext?.let {
                CheckReceiver.register(it)
                CheckReceiver.scheduleDaily(it)
                receiversRegistered = true
            }
        }

        synchronized(observers) {
            // Registering the same observer twice has no effect.
            if (!observers.contains(observer)) {
                observers.add(observer)
            }
        }
    }

    fun unregisterObserver(observer: BreachActionListener) {
        synchronized(observers) {
            observers.remove(observer)
        }

        if (receiversRegistered){
            // Once the last observer leaves, the receiver and daily schedule are dropped and the
            // flag is reset so the next registerObserver sets them up again.
            if (observers.isEmpty()) {
                // unregister intent receivers
                appContext?.let {
                    CheckReceiver.unregister(it)
                    CheckReceiver.cancelDaily(it)
                }

                receiversRegistered = false
            }
        }
    }

    fun addAccount(username: String?, listener: IntActionListener) {
        // An empty or malformed address is rejected with 171 right away on the caller's thread,
        // with no network call.
        if(username.isNullOrEmpty() || !SharedUtils.checkEmail(username)){
            listener.onAction(171)
            return
        }

        scope.launch {
            val rsp = remoteSource.addEmail(username)
            if (rsp.status == 0) {
                synchronized(accounts) {
                    accounts.add(
                        AccountBuilders.buildAccount(
                            AccountPrivacyData(), username, false, ArrayList(), false, false
                        )
                    )
                }

                persistAccounts()
            }

            // The listener is called on the main thread with whatever status came back, success or
            // not.
            withContext(Dispatchers.Main) {
                listener.onAction(rsp.status)
            }
        }
    }

    fun removeAccount(username: String?, listener: IntActionListener) {
        scope.launch {
            val rsp = remoteSource.removeEmail(username)
            if (rsp.status == 0) {
                synchronized(accounts) {
                    // Removes only the first account with a matching username; if none matches,
                    // the list is unchanged but is still written back.
                    accounts.firstOrNull { it.username == username }?.let {
                        accounts.remove(it)
                    }
                }

                persistAccounts()
            }

            withContext(Dispatchers.Main) {
                listener.onAction(rsp.status)
            }
        }
    }

    fun resendValidation(username: String?, listener: IntActionListener) {
        scope.launch {
            val rsp = remoteSource.resendValidation(username)
            withContext(Dispatchers.Main) {
                listener.onAction(rsp.status)
            }
        }
    }

    fun validateAccount(username: String?, code: String?, listener: IntActionListener) {
        scope.launch {
            val rsp = remoteSource.validateEmail(username, code)
            if (rsp.status == 0) {
                synchronized(accounts) {
                    accounts.firstOrNull { it.username == username }?.let {
                        // Enabling an account moves it later in the order that mergeAccounts
                        // produces.
                        it.enabled = true
                    }
                }

                persistAccounts()
            }

            withContext(Dispatchers.Main) {
                listener.onAction(rsp.status)
            }
        }
    }

    fun performCheck(fromScan: Boolean, listener: IntActionListener) {
        performCheckInternal(fromScan, listener)
    }

    fun discardLeak(leak: PrivacyLeak?, listener: IntActionListener) {
        scope.launch {
            val rsp = remoteSource.discardLeak(leak)
            withContext(Dispatchers.Main) {
                listener.onAction(rsp.status)
            }
        }
    }

    fun listAccounts(listener: BreachListListener) {
        scope.launch {
            val rsp = remoteSource.listBreaches()
            // A returned list is both cached and made the in-memory list; with no value, the last
            // cached JSON is reloaded instead.
            rsp.value?.let {
                writeAccounts(it)
                mergeAccounts(it)
            } ?: loadOverflowEntries()

            withContext(Dispatchers.Main) {
                // The listener receives the shared list itself, which later merges clear and
                // refill.
                listener.onBreachListChanged(rsp.status, accounts)
            }
        }
    }

    fun performCheckInternal(fromScan: Boolean, listener: IntActionListener?, checkLocked: Boolean = false) {
        scope.launch {
            val rsp = remoteSource.checkStatus(accounts)
            // Statuses 0, 161 and 162 refresh the stored timestamps, and status 1 records a
            // cooldown.
            when(rsp.status) {
                0 -> {
                    refreshAfterCheck(fromScan)
                }
                1 -> {
                    // only a scan-triggered check records the cooldown
                    if (fromScan) {
                        PrivacyPrefs.setOverflowLastScanTimestamp(
                            Clock.now()
                        )
                        // For status 1, the value is cast to Cooldown.
                        pendingCount = (rsp.value as BreachRepository.Cooldown).seconds
                    }
                }
                161 -> {
                    refreshAfterCheck(fromScan)
                    // checkLocked defaults to false, so performCheck never notifies observers;
                    // only callers passing true do.
                    if (checkLocked) {
                        notifyObserversChanged()
                    }
                }
                162 -> {
                    refreshAfterCheck(fromScan)
                    if (checkLocked) {
                        notifyObserversRefreshed()
                    }
                }
            }

            withContext(Dispatchers.Main) {
                listener?.onAction(rsp.status)
            }
        }
    }

    private fun writeAccounts(lst: List<AccountPrivacyData>) {
        val jsonRes = Gson().toJson(lst, listType)
        PrivacyPrefs.setOverflowEntries(jsonRes)
    }

    private fun mergeAccounts(lst: List<AccountPrivacyData>) {
        // sortedWith is stable, so the last sort is the primary key. Enabled state comes first,
        // then leak state, then username. Example: a disabled account precedes enabled ones;
        // enabled "b@x" and "a@x" that both have leaks end up as a then b.
        val ordered = lst.sortedWith(ByNameComparator())
            .sortedWith(ByLeakStateComparator())
            .sortedWith(ByCreatedComparator())

        synchronized(accounts) {
            accounts.apply {
                clear()
                addAll(ordered)
            }
        }
    }

    private fun persistAccounts() {
        // Copies under the lock so Gson serializes outside it.
        writeAccounts(synchronized(accounts) { ArrayList(accounts) })
    }

    private fun notifyObserversChanged() {
        // Iterates a snapshot so a listener can unregister during the callback without disturbing
        // the loop; status 161 leads here.
        for (l in synchronized(observers) { ArrayList(observers) }) {
            l.onFailed()
        }
    }

    private fun notifyObserversRefreshed() {
        // Reached for status 162 when checkLocked is set.
        for (l in synchronized(observers) { ArrayList(observers) }) {
            l.onDone()
        }
    }

    private fun loadOverflowEntries() {
        PrivacyPrefs.getOverflowEntries().let {
            // An empty stored string leaves the in-memory list as it is.
            if (it.isNotEmpty()) {
                val jsonRes = Gson().fromJson<MutableList<AccountPrivacyData>>(it, listType)
                mergeAccounts(jsonRes)
            }
        }
    }

    private fun refreshAfterCheck(fromScan: Boolean) {
        // The check timestamp is always updated, while the scan timestamp is updated only for
        // scan-triggered checks.
        persistAccounts()
        PrivacyPrefs.setOverflowLastCheckTimestamp(
            Clock.now()
        )
        if (fromScan) {
            PrivacyPrefs.setOverflowLastScanTimestamp(
                Clock.now()
            )
        }
    }

}
