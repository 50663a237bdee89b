/*
 * Keeps the user's monitored email accounts and their privacy leaks as one list in a shared static
 * LiveData, mirrors that list as JSON in the app settings, and sends privacy commands through
 * Messenger2. Each request method wraps the caller's onData and onError in a callback class; a
 * Failure result goes to onError, and a Success may first update the local list and then persist,
 * re-sort through publishAccounts, stamp the sync time and reload from storage before calling
 * onData. Leak checks can be deferred on a single-thread executor, and their futures sit in a
 * static map keyed by leak. handleLeak and cancelScheduled take entries out of that map, a
 * successful check removes its own entry, and clearScheduled empties the map and then nulls it.
 * The singleton has no instance fields, so all state is static and shared by every caller.
 */
package app.accounts;

import app.account.AccountBuilders;
import app.attrs.AppServices;
import app.features.Command;
import app.features.CommandResult;
import app.features.FeatureError;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyCommand;
import accountprivacy.PrivacyLeak;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.bd.android.connect.login.LoginSession;
import com.lantavia.security.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import messaging.client.Messenger2;

import time.Clock;

public final class AccountsManager implements AccountRepository {

    /**
     * The only instance, since the constructor is private; the nested callbacks reach the list
     * through it and through the static fields.
     */
    public static final AccountsManager instance = new AccountsManager();



    /**
     * One type token serves both toJson in persistAccounts and fromJson in loadFromStorage, so
     * writing and reading use the same list element type.
     */
    private static Type listType = new TypeToken<List<? extends AccountPrivacyData>>(){}.getType();
    /**
     * Starts as an empty list, but publishAccounts stores null when it is given null, so every
     * reader here checks the value for null before using it.
     */
    public static MutableLiveData<List<AccountPrivacyData>> accountsData = new MutableLiveData<>(new LinkedList<>());
    public static int retryCount = 0;
    /**
     * Maps each leak to its pending delayed check, matched by PrivacyLeak equality. It is null
     * after clearScheduled, and the methods that touch it check for that.
     */
    private static Map<PrivacyLeak, ScheduledFuture<?>> scheduledRefreshes;
    /**
     * A single thread, so scheduled checks run one at a time, in the order their delays expire.
     */
    private static final ScheduledExecutorService leakCheckExecutor = Executors.newSingleThreadScheduledExecutor();
    static {
        scheduledRefreshes = new HashMap<>();
    }

    private AccountsManager() {}

    @Override
    public boolean isScheduled(PrivacyLeak leak) {
        return (scheduledRefreshes != null) ? scheduledRefreshes.containsKey(leak) : false;
    }
    @Override
    public void cancelScheduled(PrivacyLeak leak) {
        if (scheduledRefreshes != null) {
            ScheduledFuture<?> future = (scheduledRefreshes != null) ? scheduledRefreshes.remove(leak) : null;
            if (future != null) {
                future.cancel(false);
            }
        }
    }
    @Override
    public void openLeak(PrivacyLeak leak) {
        List<AccountPrivacyData> accounts = getAccounts();
        if (accounts == null) {
            return;
        }
        for (AccountPrivacyData account : accounts) {
            if (account.getItems() != null) {
                for (PrivacyLeak item : account.getItems()) {
                    if (item.equals(leak)) {
                        item.setDismissed(true);
                    }
                }
            }
        }
        // Persisting matters because loadFromStorage rebuilds the list from JSON; without this
        // write the dismissed flags would be lost at the next reload.
        persistCurrentAccounts();
    }

    @Override
    public boolean handleLeak(PrivacyLeak leak) {
        if (!isScheduled(leak)) {
            return false;
        }
        cancelScheduled(leak);
        return true;
    }

    // Runs the leak check after 10 seconds unless it is cancelled first.
    public void scheduleLeakCheck(PrivacyLeak leak,
                                  final Function0<Unit> onData,
                                  final Function1<? super FeatureError<? extends Command>, Unit> onError) {
        // With a null leak or a cleared map the method returns early, so nothing is scheduled and
        // neither callback will ever be invoked.
        if (leak == null) {
            return;
        }
        if (scheduledRefreshes == null) {
            return;
        }

        // All calls share one single-thread executor, so the check and the command it sends
        // run on that thread, not the caller's.
        ScheduledFuture<?> future = leakCheckExecutor.schedule(
                () -> runScheduledCheck(leak, onData, onError), 10L, TimeUnit.SECONDS);
        // An equal leak already in the map is overwritten by the new future; the earlier future is
        // not cancelled by this call and still runs when due.
        scheduledRefreshes.put(leak, future);
    }

    /**
     * Static bridge from the executor task to checkLeak on the singleton; the casts only restore
     * the generic callback types.
     */
    private static final void runScheduledCheck(PrivacyLeak leak, Function0 onData, Function1 onError) {
        instance.checkLeak(leak, (Function0<Unit>) onData, (Function1<? super FeatureError<? extends Command>, Unit>) onError);
    }

    /**
     * Returns the live map itself, so CheckLeakCallback can remove its own entry; the result is
     * null after clearScheduled.
     */
    public static final Map<PrivacyLeak, ScheduledFuture<?>> getScheduledRefreshes() {
        return scheduledRefreshes;
    }

    /**
     * The futures are cancelled before being dropped. A check that has already started still
     * completes, and its success handler then finds a null map.
     */
    public final void clearScheduled() {
        if (scheduledRefreshes != null) {
            for (ScheduledFuture<?> future : scheduledRefreshes.values()) {
                // Cancelling with false lets a check that has already begun run to the end.
                future.cancel(false);
            }
            scheduledRefreshes.clear();
        }

        // Nothing here recreates the map, so from this point scheduleLeakCheck returns early and
        // isScheduled is false for every leak for the rest of the process.
        scheduledRefreshes = null;
    }

    /**
     * Sums countZeroStatusItems over all accounts; a null or empty list gives 0, and accounts with
     * 2 and 3 such items give 5.
     */
    public int totalCount() {
        int total = 0;
        List<AccountPrivacyData> accountsList = getAccounts();
        if (accountsList != null) {

            for(int i = 0; i < accountsList.size(); ++i) {
                total += accountsList.get(i).countZeroStatusItems();
            }
        }

        return total;
    }

    /**
     * The loop skips accounts until one has optedIn equal to false and optedOut equal to true, the
     * exact pair AddAccountCallback gives a new account; a null or empty list returns false.
     */
    public final boolean hasPendingAccount() {
        List<AccountPrivacyData> accountsList = getAccounts();
        if (accountsList == null) {
            return false;
        } else {
            Iterator<AccountPrivacyData> iterator = accountsList.iterator();

            AccountPrivacyData account;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                account = iterator.next();
            } while(!Intrinsics.areEqual(account.getOptedIn(), false) || !Intrinsics.areEqual(account.getOptedOut(), true));

            return true;
        }
    }

    /**
     * True as soon as any account has enabled false, such as a freshly added account that
     * VerifyCodeCallback has not yet enabled.
     */
    public final boolean hasUnconfirmed() {
        List<AccountPrivacyData> accountsList = getAccounts();
        if (accountsList == null) {
            return false;
        } else {
            Iterator<AccountPrivacyData> iterator = accountsList.iterator();

            AccountPrivacyData account;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                account = iterator.next();
            } while(account.getEnabled());

            return true;
        }
    }

    /**
     * Needs both optedIn equal to true and enabled; an account that is enabled but has optedIn
     * false is skipped, as is one opted in but not enabled.
     */
    public final boolean hasConfirmedAccount() {
        List<AccountPrivacyData> accountsList = getAccounts();
        if (accountsList == null) {
            return false;
        } else {
            Iterator<AccountPrivacyData> iterator = accountsList.iterator();

            AccountPrivacyData account;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                account = iterator.next();
            } while(!Intrinsics.areEqual(account.getOptedIn(), true) || !account.getEnabled());

            return true;
        }
    }

    public final void loadFromStorage() {
        // The JSON is whatever persistAccounts last wrote. An empty or missing string leaves the
        // current LiveData value untouched.
        String data = AppServices.getSettings().getAccountsJson();
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            List<AccountPrivacyData> storedAccounts = gson.fromJson(data, listType);
            // Publishing replaces the whole list with newly parsed objects, so references held to
            // objects from the previous list no longer point at the shown ones.
            publishAccounts(storedAccounts);
        }

    }

    // Uses the stored list if it was synced less than a day ago, otherwise fetches it again.
    public final void refreshIfStale() {
        long lastFetch = AppServices.getSettings().getLastSyncTime();
        // Math.abs makes a stored time in the future count by its distance too; a sync 23 hours
        // ago loads from storage, while one 25 hours ago triggers a fetch.
        if ((Math.abs(Clock.now() - lastFetch) < TimeUnit.DAYS.toMillis(1L))) {
            loadFromStorage();
        } else {
            // A fetched list goes to onAccountsListDataLoadList, a failure is discarded by
            // IgnoreErrorCallback so the stored list stays, and nothing runs afterwards.
            fetchAccountList(new AccountsListReference(this),IgnoreErrorCallback.instance, (Function0<Unit>) NoOpAction.instance);
        }
    }

    /**
     * Stores the server list, publishes it sorted, stamps the sync time so refreshIfStale reads
     * storage for the next day, then reloads the JSON just written, so the LiveData ends up
     * holding objects parsed from storage.
     */
    public final void onAccountsListDataLoadList(List<AccountPrivacyData> list) {
        persistAccounts(list);
        publishAccounts(list);
        AppServices.getSettings().setLastSyncTime(Clock.now());
        loadFromStorage();
    }

    @Override
    public List<AccountPrivacyData> getAccounts() {
        // Returns the LiveData's current value itself, so callers that change it change the shared
        // list.
        return accountsData.getValue();
    }

    // Each pass is a stable descending sort, so the last key (opted-in) ends up primary,
    // followed by the enabled state and then the number of items.
    public final void publishAccounts(List<AccountPrivacyData> list) {
        // Active observers receive this empty list before the sorted one set at the end of the
        // method.
        accountsData.setValue(new LinkedList<>());
        MutableLiveData<List<AccountPrivacyData>> liveData = accountsData;
        List<AccountPrivacyData> bySize;
        List<AccountPrivacyData> byConfirmed;
        List<AccountPrivacyData> sorted;
        // sortedWith returns a new list, so the original is never reordered; a null input makes
        // the published value null.
        if (list != null
                && (bySize = CollectionsKt.sortedWith(list, new SizeComparator<>())) != null
                && (byConfirmed = CollectionsKt.sortedWith(bySize, new ConfirmedComparator<>())) != null) {
            // Example: A (opted in, not enabled, 1 item), B (opted in, enabled, 3 items) and C
            // (not opted in, enabled, 5 items) come out as B, A, C.
            sorted = CollectionsKt.sortedWith(byConfirmed, new VerifiedComparator<>());
        } else {
            sorted = null;
        }
        liveData.setValue(sorted);
    }

    public final void checkLeak(PrivacyLeak leak,
                                 Function0<Unit> onData,
                                 Function1<? super FeatureError<? extends Command>, Unit> onError) {
        // The callback removes this leak from the schedule map on success. Called directly, the
        // send happens on the caller's thread; called through scheduleLeakCheck, it happens on the
        // executor thread.
        Messenger2.INSTANCE.sendEvent(new PrivacyCommand.ReportLeak(leak, new CheckLeakCallback(leak, onData, onError)));
    }

    public final void persistCurrentAccounts() {
        persistAccounts(accountsData.getValue());
    }

    public final void persistAccounts(List<AccountPrivacyData> list) {
        Gson gson = new Gson();
        // The input is copied into a LinkedList before serialising; the list type token decides
        // how each element is written.
        List<AccountPrivacyData> accounts = new LinkedList<AccountPrivacyData>(list);
        AppServices.getSettings().setAccountsJson(gson.toJson(accounts, listType));
    }

    public void fetchAccounts(
        String email,
        Function1<? super Collection<AccountPrivacyData>, Unit> onData,
        Function1<? super FeatureError<? extends Command>, Unit> onError) {
        // On success AddAccountCallback builds a local unconfirmed account for this email instead
        // of reading one back from the reply.
        Messenger2.INSTANCE.sendEvent(new PrivacyCommand.AddEmail(email, new AddAccountCallback(email, onError, onData)));
    }

    public void fetchAccountList(
        Function1<? super List<AccountPrivacyData>, Unit> onData,
        Function1<? super FeatureError<? extends Command>, Unit> onError,
        Function0<Unit> afterAccountsList) {
        // afterAccountsList runs after every successful reply, whether or not it carried a list,
        // but not after a failure.
        Messenger2.INSTANCE.sendEvent(new PrivacyCommand.GetAccounts(new FetchAccountsCallback(onData, afterAccountsList, onError)));
    }

    public void requestSync(boolean fetchNew,
                            Function0<Unit> onData,
                            Function1<? super FeatureError<? extends Command>, Unit> onError) {
        // Sends the flag in a SetEnabled command; success only calls onData and leaves the local
        // list as it is.
        Messenger2.INSTANCE.sendEvent(new PrivacyCommand.SetEnabled(fetchNew, new SyncCallback(onData, onError)));
    }

    public void removeAccount(
        String email,
        Function1<? super Collection<AccountPrivacyData>, Unit> onData,
        Function1<? super FeatureError<? extends Command>, Unit> onError) {
        // On success RemoveAccountCallback drops the first local account with this username and
        // refreshes storage.
        Messenger2.INSTANCE.sendEvent(new PrivacyCommand.CheckEmail(email, new RemoveAccountCallback(onError, email, onData)));
    }

    public void requestCode(
        String email,
        Function0<Unit> onData,
        Function1<? super FeatureError<? extends Command>, Unit> onError) {
        // Success carries no data and changes no local state; it only reaches onData.
        Messenger2.INSTANCE.sendEvent(new PrivacyCommand.ConfirmEmail(email, new SendCodeCallback(onData, onError)));
    }

    public void confirmCode(
        String email,
        String code,
        Function0<Unit> onData,
        Function1<? super FeatureError<? extends Command>, Unit> onError) {
        // On success VerifyCodeCallback marks the local account with this email as enabled.
        Messenger2.INSTANCE.sendEvent(new PrivacyCommand.VerifyEmail(email, code, new VerifyCodeCallback(onData, onError, email)));
    }

    /**
     * A Kotlin bound function reference to onAccountsListDataLoadList on the receiver given at
     * construction, so fetchAccountList can deliver a list straight into it.
     */
    private static final class AccountsListReference extends FunctionReferenceImpl implements Function1 {
        @Override
        public Object invoke(Object accounts) {
            onAccountsListLoaded((List) accounts);
            return Unit.INSTANCE;
        }

        public final void onAccountsListLoaded(List<AccountPrivacyData> accounts) {
            ((AccountsManager) receiver).onAccountsListDataLoadList(accounts);
        }

        AccountsListReference(Object receiver) {
            // Arity 1, the receiver, the owner class and the target's name and JVM signature, as
            // Kotlin function references record them.
            super(1, receiver, AccountsManager.class, "onAccountsListDataLoadList", "onAccountsListDataLoadList(Ljava/util/List;)V", 0);
        }
    }

    /**
     * Shared error handler that drops the error and returns Unit.
     */
    private static final class IgnoreErrorCallback extends Lambda implements Function1 {
        public static final IgnoreErrorCallback instance = new IgnoreErrorCallback();

        public final void ignoreError(FeatureError error) {
        }

        @Override
        public Object invoke(Object error) {
            ignoreError((FeatureError) error);
            return Unit.INSTANCE;
        }

        IgnoreErrorCallback() {
            super(1);
        }
    }

    /**
     * Shared zero-argument action that does nothing and returns Unit.
     */
    private static final class NoOpAction extends Lambda implements Function0 {
        public static final NoOpAction instance = new NoOpAction();

        public final void doNothing() {
        }

        @Override
        public Object invoke() {
            doNothing();
            return Unit.INSTANCE;
        }

        NoOpAction() {
            super(0);
        }
    }

    /**
     * Handles the AddEmail reply for one email, adding a local account on success.
     */
    private static final class AddAccountCallback extends Lambda implements Function1 {
        final String email;
        final Function1<? super FeatureError<? extends Command>, Unit> onError;
        final Function1<? super Collection<AccountPrivacyData>, Unit> onData;

        public void handleResult(CommandResult<Unit, ? extends Command> result) {
            if (!(result instanceof CommandResult.Success)) {
                if (result instanceof CommandResult.Failure) {
                    onError.invoke((FeatureError<? extends Command>) ((CommandResult.Failure) result).getError());
                }
            } else {
                // The new account starts not enabled, with no items, optedIn false and optedOut
                // true, which is the state hasPendingAccount and hasUnconfirmed look for.
                List<PrivacyLeak> items = new ArrayList<>();
                AccountPrivacyData newAccount = new AccountPrivacyData();
                newAccount.setUsername(email);
                newAccount.setEnabled(false);
                newAccount.setItems(items);
                newAccount.setOptedIn(false);
                newAccount.setOptedOut(true);
                // Works on a copy so the list held by the LiveData is only replaced through
                // setValue below.
                List<AccountPrivacyData> tempAccountList = new ArrayList<>();
                List<AccountPrivacyData> currentAccounts = AccountsManager.instance.getAccounts();
                if (currentAccounts != null) {
                    tempAccountList.addAll(currentAccounts);
                }

                // The search stops at the first account with that username.
                AccountPrivacyData existingAccount = null;
                Iterator<AccountPrivacyData> iterator = tempAccountList.iterator();
                while (iterator.hasNext()) {
                    AccountPrivacyData candidate = iterator.next();
                    if (Intrinsics.areEqual(candidate.getUsername(), email)) {
                        existingAccount = candidate;
                        break;
                    }
                }

                // The signed-in user's existing entry is replaced by the new one.
                if (Intrinsics.areEqual(email, LoginSession.getCurrentUsername()) && existingAccount != null) {
                    // For any other email an existing entry is kept, and the new account is added
                    // next to it.
                    int size = tempAccountList.size();

                    for (int i = 0; i < size; ++i) {
                        if (Intrinsics.areEqual(email, tempAccountList.get(i).getUsername())) {
                            tempAccountList.remove(i);
                            break;
                        }
                    }
                }

                tempAccountList.add(newAccount);
                // Setting the copy first is what makes persistCurrentAccounts write the list that
                // includes the new account.
                AccountsManager.accountsData.setValue(tempAccountList);
                AccountsManager.instance.persistCurrentAccounts();
                List<AccountPrivacyData> accounts = AccountsManager.instance.getAccounts();
                // Publishing sorts, the time stamp marks the list as fresh, and loadFromStorage
                // reparses the JSON just written, so the final list is the stored form in sorted
                // order.
                AccountsManager.instance.publishAccounts(accounts);
                AppServices.getSettings().setLastSyncTime(Clock.now());
                AccountsManager.instance.loadFromStorage();
                List<AccountPrivacyData> updatedAccounts = AccountsManager.instance.getAccounts();
                // onData receives the reloaded list and is skipped if that list is null.
                if (updatedAccounts != null) {
                    onData.invoke(updatedAccounts);
                }
            }

        }

        @Override
        public Object invoke(Object result) {
            handleResult((CommandResult) result);
            return Unit.INSTANCE;
        }

        AddAccountCallback(String email, Function1<? super FeatureError<? extends Command>, Unit> onError, Function1<? super Collection<AccountPrivacyData>, Unit> onData) {
            super(1);
            this.email = email;
            this.onError = onError;
            this.onData = onData;
        }
    }

    /**
     * Handles the ReportLeak reply for one leak.
     */
    private static final class CheckLeakCallback extends Lambda implements Function1 {
        final PrivacyLeak leak;
        final Function0<Unit> onData;
        final Function1<? super FeatureError<? extends Command>, Unit> onError;

        public void handleResult(CommandResult<Unit, ? extends Command> result) {
            if (!(result instanceof CommandResult.Success)) {
                if (result instanceof CommandResult.Failure) {
                    onError.invoke((FeatureError<? extends Command>) ((CommandResult.Failure) result).getError());
                }
            } else {
                // On success only this leak's entry is dropped; if clearScheduled has run, the map
                // is null and only onData is called.
                Map<PrivacyLeak, ScheduledFuture<?>> scheduled = AccountsManager.getScheduledRefreshes();
                if (scheduled != null) {
                    scheduled.remove(leak);
                }

                onData.invoke();
            }

        }

        @Override
        public Object invoke(Object result) {
            handleResult((CommandResult) result);
            return Unit.INSTANCE;
        }

        CheckLeakCallback(PrivacyLeak leak, Function0<Unit> onData, Function1<? super FeatureError<? extends Command>, Unit> onError) {
            super(1);
            this.leak = leak;
            this.onData = onData;
            this.onError = onError;
        }
    }

    /**
     * Handles the GetAccounts reply, possibly adding the signed-in user's account before passing
     * the list on.
     */
    private static final class FetchAccountsCallback extends Lambda implements Function1 {
        final Function1<? super List<AccountPrivacyData>, Unit> onData;
        final Function0<Unit> afterAccountsList;
        final Function1<? super FeatureError<? extends Command>, Unit> onError;

        public void handleResult(CommandResult<? extends List<AccountPrivacyData>, ? extends Command> result) {
            if (!(result instanceof CommandResult.Success)) {
                if (result instanceof CommandResult.Failure) {
                    onError.invoke((FeatureError<? extends Command>) ((CommandResult.Failure) result).getError());
                }
            } else {
                // The reply is copied into a mutable list so an entry for the signed-in user can
                // be appended.
                List<AccountPrivacyData> accounts = new ArrayList<>();
                CommandResult.Success success = (CommandResult.Success) result;
                if (success.getValue() != null) {
                    accounts.addAll((Collection) success.getValue());
                    // The signed-in user's entry is checked for only when this config flag is set.
                    if (AppConfig.hasAccountVisible) {
                        AccountPrivacyData currentAccount = null;

                        for (Iterator<AccountPrivacyData> iterator = accounts.iterator(); iterator.hasNext(); ) {
                            AccountPrivacyData account = iterator.next();
                            if (Intrinsics.areEqual(account.getUsername(), LoginSession.getCurrentUsername())) {
                                currentAccount = account;
                                break;
                            }
                        }

                        // The signed-in user is always listed.
                        if (currentAccount == null) {
                            // The new entry goes into the reply copy that onData receives; the
                            // three calls that follow work on the LiveData's current list.
                            accounts.add(AccountBuilders.buildAccount(new AccountPrivacyData(), LoginSession.getCurrentUsername(), false, new ArrayList<>(), true, false));
                            AccountsManager.instance.persistCurrentAccounts();
                            AccountsManager.instance.publishAccounts(AccountsManager.instance.getAccounts());
                            AccountsManager.instance.loadFromStorage();
                        }
                    }

                    // onData gets the reply list with any added entry; from refreshIfStale this is
                    // onAccountsListDataLoadList, which stores and publishes it.
                    onData.invoke(accounts);
                } else {
                    // A success without a value falls back to the stored list.
                    AccountsManager.instance.loadFromStorage();
                }

                afterAccountsList.invoke();
            }

        }

        @Override
        public Object invoke(Object result) {
            handleResult((CommandResult) result);
            return Unit.INSTANCE;
        }

        FetchAccountsCallback(Function1<? super List<AccountPrivacyData>, Unit> onData, Function0<Unit> afterAccountsList, Function1<? super FeatureError<? extends Command>, Unit> onError) {
            super(1);
            this.onData = onData;
            this.afterAccountsList = afterAccountsList;
            this.onError = onError;
        }
    }

    /**
     * Handles the CheckEmail reply for one email, removing that account locally on success.
     */
    private static final class RemoveAccountCallback extends Lambda implements Function1 {

        final Function1<? super FeatureError<? extends Command>, Unit> onError;
        final String email;
        final Function1<? super Collection<AccountPrivacyData>, Unit> onData;

        public void handleResult(CommandResult<Unit, ? extends Command> result) {
            if (!(result instanceof CommandResult.Success)) {
                if (result instanceof CommandResult.Failure) {
                    onError.invoke((FeatureError<? extends Command>) ((CommandResult.Failure) result).getError());
                }
            } else {
                List<AccountPrivacyData> accountsList = AccountsManager.instance.getAccounts();
                if (accountsList != null) {
                    String removedEmail = email;
                    int size = accountsList.size();

                    // The index found in the live list is reused on a fresh copy of that same
                    // list, so both point at the same account; only the first match is removed.
                    for (int i = 0; i < size; ++i) {
                        if (TextUtils.equals(accountsList.get(i).getUsername(), removedEmail)) {
                            List<AccountPrivacyData> tempAccountList = new ArrayList<>();
                            List<AccountPrivacyData> currentAccounts = AccountsManager.instance.getAccounts();
                            if (currentAccounts != null) {
                                tempAccountList.addAll(currentAccounts);
                            }

                            tempAccountList.remove(i);
                            AccountsManager.accountsData.setValue(tempAccountList);
                            break;
                        }
                    }
                }

                // Persist, publish, stamp and reload run even when no account matched, so every
                // successful reply refreshes the sync time.
                AccountsManager.instance.persistCurrentAccounts();
                List<AccountPrivacyData> accounts = AccountsManager.instance.getAccounts();
                AccountsManager.instance.publishAccounts(accounts);
                AppServices.getSettings().setLastSyncTime(Clock.now());
                AccountsManager.instance.loadFromStorage();
                List<AccountPrivacyData> updatedAccounts = AccountsManager.instance.getAccounts();
                if (updatedAccounts != null) {
                    onData.invoke(updatedAccounts);
                }
            }

        }

        @Override
        public Object invoke(Object result) {
            handleResult((CommandResult) result);
            return Unit.INSTANCE;
        }

        RemoveAccountCallback(Function1<? super FeatureError<? extends Command>, Unit> onError, String email, Function1<? super Collection<AccountPrivacyData>, Unit> onData) {
            super(1);
            this.onError = onError;
            this.email = email;
            this.onData = onData;
        }
    }

    /**
     * Turns the ConfirmEmail reply into a call to onData or onError.
     */
    private static final class SendCodeCallback extends Lambda implements Function1 {
        final Function0<Unit> onData;
        final Function1<? super FeatureError<? extends Command>, Unit> onError;

        public void handleResult(CommandResult<Unit, ? extends Command> result) {
            if (!(result instanceof CommandResult.Success)) {
                if (result instanceof CommandResult.Failure) {
                    onError.invoke((FeatureError<? extends Command>) ((CommandResult.Failure) result).getError());
                }
            } else {
                onData.invoke();
            }

        }

        @Override
        public Object invoke(Object result) {
            handleResult((CommandResult) result);
            return Unit.INSTANCE;
        }

        SendCodeCallback(Function0<Unit> onData, Function1<? super FeatureError<? extends Command>, Unit> onError) {
            super(1);
            this.onData = onData;
            this.onError = onError;
        }
    }

    /**
     * Turns the SetEnabled reply into a call to onData or onError.
     */
    private static final class SyncCallback extends Lambda implements Function1 {

        final Function0<Unit> onData;
        final Function1<? super FeatureError<? extends Command>, Unit> onError;

        public void handleResult(CommandResult<Unit, ? extends Command> result) {
            if (!(result instanceof CommandResult.Success)) {
                if (result instanceof CommandResult.Failure) {
                    onError.invoke((FeatureError<? extends Command>) ((CommandResult.Failure) result).getError());
                }
            } else {
                onData.invoke();
            }

        }

        @Override
        public Object invoke(Object result) {
            handleResult((CommandResult) result);
            return Unit.INSTANCE;
        }

        SyncCallback(Function0<Unit> onData, Function1<? super FeatureError<? extends Command>, Unit> onError) {
            super(1);
            this.onData = onData;
            this.onError = onError;
        }
    }

    /**
     * Handles the VerifyEmail reply for one email.
     */
    private static final class VerifyCodeCallback extends Lambda implements Function1 {
        final Function0<Unit> onData;
        final Function1<? super FeatureError<? extends Command>, Unit> onError;
        final String email;

        public void handleResult(CommandResult<Unit, ? extends Command> result) {

            if (!(result instanceof CommandResult.Success)) {
                if (result instanceof CommandResult.Failure) {
                    onError.invoke((FeatureError<? extends Command>) ((CommandResult.Failure) result).getError());
                }
            } else {
                List<AccountPrivacyData> accounts = AccountsManager.instance.getAccounts();
                if (accounts != null) {
                    String verifiedEmail = email;
                    Iterator<AccountPrivacyData> iterator = accounts.iterator();

                    while(iterator.hasNext()) {
                        AccountPrivacyData account = iterator.next();
                        if (Intrinsics.areEqual(account.getUsername(), verifiedEmail)) {
                            // The account object in the LiveData list is changed in place;
                            // setValue is not called and the JSON is not rewritten here.
                            account.setEnabled(true);
                            AppServices.getInstance().apply();
                            break;
                        }
                    }
                }

                // onData runs on any success, even when no account matched the email.
                onData.invoke();
            }

        }

        @Override
        public Object invoke(Object result) {
            handleResult((CommandResult) result);
            return Unit.INSTANCE;
        }

        VerifyCodeCallback(Function0<Unit> onData, Function1<? super FeatureError<? extends Command>, Unit> onError, String email) {
            super(1);
            this.onData = onData;
            this.onError = onError;
            this.email = email;
        }
    }

    // Descending by number of items.
    private static final class SizeComparator<T> implements Comparator {
        @Override
        public final int compare(Object a, Object b) {
            // Items lists are compared by size, with b first so larger sizes come first; a null
            // list gives null, which compareValues ranks below any size, so sizes 3, null and 0
            // sort as 3, 0, null.
            List items = ((AccountPrivacyData)b).getItems();
            Integer sizeOfB = items != null ? items.size() : null;
            items = ((AccountPrivacyData)a).getItems();
            Integer sizeOfA = items != null ? items.size() : null;
            return ComparisonsKt.compareValues(sizeOfB, sizeOfA);
        }
    }

    // Enabled accounts first.
    private static final class ConfirmedComparator<T> implements Comparator {
        @Override
        public final int compare(Object a, Object b) {
            // compareValues ranks false below true, so passing b first puts enabled accounts
            // ahead.
            return ComparisonsKt.compareValues(((AccountPrivacyData)b).getEnabled(), ((AccountPrivacyData)a).getEnabled());
        }
    }

    // Opted-in accounts first.
    private static final class VerifiedComparator<T> implements Comparator {
        @Override
        public final int compare(Object a, Object b) {
            // Same ordering on optedIn: opted-in accounts first, and this key ends up primary
            // because publishAccounts applies it last.
            return ComparisonsKt.compareValues(((AccountPrivacyData)b).getOptedIn(), ((AccountPrivacyData)a).getOptedIn());
        }
    }
}
