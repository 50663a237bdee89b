/*
 * View model for one account's leak list. It owns the adapter, feeds it the account's items, and
 * exposes a title, a loading visibility and one-shot leak events. Actions such as removing the
 * account, scheduling a leak check or refreshing set visibility to VISIBLE and call
 * AccountsManager with success and error callbacks. Those callbacks end by setting it back to
 * GONE. A successful refresh persists, publishes and reloads the accounts, then finds this account
 * again by username. A match resubmits its items and emits event code 4, and no match emits code
 * 3. Errors are mapped to a message shown in the title.
 */
package app.accountprivacy;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.accounts.AccountRepository;
import app.accounts.AccountsManager;
import app.accounts.LeakErrorMapper;
import app.cards3.TextFormatter;
import app.features.Command;
import app.features.FeatureError;

import leaks.LeakBindingUtils;

import common.Preconditions;

import com.chilisecurity.security.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import livedata.EventLiveData;

import java.util.Collection;
import java.util.List;

import app.attrs.AppServices;

import time.Clock;

import fentarel.ConsumableEvent;

public class LeaksViewModel extends ViewModel implements AccountClickListener<PrivacyLeak> {

    /**
     * Replaced in switchAccount when a newer list holds an account with the same username.
     */
    private AccountPrivacyData account;
    private TextFormatter stringProvider;
    private AccountRepository repository;
    private ObservableField<String> title = new ObservableField<>();
    private ObservableInt visibility = new ObservableInt();
    private String summary;
    /**
     * Built with this view model, which the rows bind as their click target.
     */
    LeaksAdapter adapter;
    /**
     * Each value is wrapped in a ConsumableEvent so an observer acts on it once; this class emits
     * codes 0 to 4, and code 2 also carries the clicked leak.
     */
    EventLiveData<ConsumableEvent<LeakBindingUtils.ScanResult2<PrivacyLeak>>> leakEvents = new EventLiveData<>();

    public LeaksViewModel(AccountRepository repository, TextFormatter stringProvider, AccountPrivacyData account) {
        // A null argument fails here through Preconditions with the given message.
        this.account = Preconditions.checkNotNull(account,"Account object can't be null!");
        this.repository = Preconditions.checkNotNull(repository,"IRepository can't be null!");
        this.stringProvider = Preconditions.checkNotNull(stringProvider,"StringProvider can't be null!");

        adapter = new LeaksAdapter(this);

        adapter.submitList(this.account.getItems());

        // Exactly one zero-status item picks the singular string; 3 such items format x_leaks with
        // 3. It is computed only here, so switchAccount leaves it unchanged.
        summary = account.countZeroStatusItems() == 1?
                stringProvider.getString(R.string.one_leak):
                stringProvider.format(R.string.x_leaks, account.countZeroStatusItems());
        // Starts hidden; the actions below show it while a request is outstanding.
        visibility.set(View.GONE);
    }

    /**
     * Open selected leak
     * @param item - selected leak
     */
    public void openLeak(PrivacyLeak item) {
        // Hides loading and hands the leak to the repository; no event is emitted.
        visibility.set(View.GONE);
        repository.openLeak(item);
    }

    public void loadAccounts() {
        visibility.set(View.VISIBLE);
        // On success the returned collection goes to switchAccount, which emits code 4 or 3
        // depending on whether this username is still present.
        AccountsManager.instance.removeAccount(account.getUsername(), new Function1<Collection<AccountPrivacyData>, Unit>() {
            @Override
            public Unit invoke(final Collection<AccountPrivacyData> accounts) {
                switchAccount(accounts);
                return Unit.INSTANCE;
            }
        }, new Function1<FeatureError<? extends Command>, Unit>() {
            @Override
            public Unit invoke(final FeatureError<? extends Command> evroVioResponseError) {
                showError(evroVioResponseError);
                return Unit.INSTANCE;
            }
        });
    }

    public  void scheduleLeakCheck(PrivacyLeak leak) {
        visibility.set(View.VISIBLE);

        // Success goes through refreshLeaks, so loading stays visible until that fetch finishes
        // too.
        AccountsManager.instance.scheduleLeakCheck(leak, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                refreshLeaks();
                return Unit.INSTANCE;
            }
        }, new Function1<FeatureError<? extends Command>, Unit>() {
            @Override
            public Unit invoke(final FeatureError<? extends Command> evroVioResponseError) {
                showError(evroVioResponseError);
                return Unit.INSTANCE;
            }
        });
    }


    /**
     *  Apply success response accounts data
     *
     * @param aLst - new list of accounts
     */
    public void applyAccounts(List<AccountPrivacyData> aLst) {
        // store account list
        AppServices.getScanService().reset();

        // Accounts are persisted and published, the sync time is stamped, and storage is reloaded,
        // all before switchAccount reads the list.
        AccountsManager.instance.persistAccounts(aLst);
        AccountsManager.instance.publishAccounts(aLst);

        AppServices.getSettings().setLastSyncTime(Clock.now());

        AccountsManager.instance.loadFromStorage();

        switchAccount(aLst);
    }

    public void switchAccount(Collection<AccountPrivacyData> accounts) {
        visibility.set(View.GONE);
        AccountPrivacyData match = null;
        // The first account with an equal username wins; an empty collection gives no match.
        for (AccountPrivacyData acc : accounts) {
            if (acc.getUsername().equals(account.getUsername())) {
                match = acc;
                break;
            }
        }

        if (match != null) {
            account = match;
            // The adapter clears and then repopulates from the matched account's items.
            adapter.submitList(account.getItems());
            leakEvents.setValue(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<PrivacyLeak>(4)));
        } else {
            leakEvents.setValue(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<PrivacyLeak>(3)));
        }
    }

    /**
     * Show error based on error code
     *
     * @param error - error object
     */
    public void showError(FeatureError<? extends Command> error) {
        visibility.set(View.GONE);

        // A null message leaves the previous title in place, though loading is still hidden.
        String errorMessage = LeakErrorMapper.INSTANCE.getErrorMessage(error);
        if (errorMessage != null) {
            title.set(errorMessage);
        }
    }

    @Override
    public void onAccountClick(PrivacyLeak item) {
        // Severity 1 does nothing. For other severities the repository gets the first chance, and
        // only when handleLeak returns false is a code-2 event emitted with the leak.
        if(1 != item.getSeverity().intValue() && ! repository.handleLeak(item))
            leakEvents.setValue(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<PrivacyLeak>(2, item)));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public EventLiveData<ConsumableEvent<LeakBindingUtils.ScanResult2<PrivacyLeak>>> getLeakEvents() {
        return leakEvents;
    }

    public LeaksAdapter getAdapter() {
        return adapter;
    }

    public String getSummary() {
        return summary;
    }

    public ObservableField<String> getTitle() {
        return title;
    }

    public ObservableInt getVisibility() {
        return visibility;
    }

    public void showLoading() {
        leakEvents.setValue(new ConsumableEvent<LeakBindingUtils.ScanResult2<PrivacyLeak>>(new LeakBindingUtils.ScanResult2<PrivacyLeak>(0)));
    }

    public void showContent() {
        leakEvents.setValue(new ConsumableEvent<LeakBindingUtils.ScanResult2<PrivacyLeak>>(new LeakBindingUtils.ScanResult2<PrivacyLeak>(1)));
    }

    public void refreshLeaks() {
        // The first callback applies the fetched list, the second shows the error, and the third
        // only hides loading.
        AccountsManager.instance.fetchAccountList(new Function1<List<AccountPrivacyData>, Unit>() {
            @Override
            public Unit invoke(final List<AccountPrivacyData> accounts) {
                applyAccounts(accounts);
                return Unit.INSTANCE;
            }
        }, new Function1<FeatureError<? extends Command>, Unit>() {
            @Override
            public Unit invoke(final FeatureError<? extends Command> evroVioResponseError) {
                showError(evroVioResponseError);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                visibility.set(View.GONE);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Supplies the three constructor arguments that a plain no-argument factory could not pass.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private AccountPrivacyData account;
        private TextFormatter stringProvider;
        private AccountRepository repository;

        public Factory(AccountRepository repository, TextFormatter stringProvider, AccountPrivacyData account) {
            this.repository = repository;
            this.account = account;
            this.stringProvider = stringProvider;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new LeaksViewModel(repository, stringProvider, account);
        }
    }
}
