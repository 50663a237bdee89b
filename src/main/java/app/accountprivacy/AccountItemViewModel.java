/*
 * Turns one AccountPrivacyData into the observable values a list row binds to, all driven by one
 * state field that moves between Idle, Scanning and Completed. Each derived ObservableInt names
 * the state field as its dependency, so setting the state makes each of them notify and recompute
 * from the state and the account. The nested manager moves whole collections of rows through the
 * states at once and builds rows from accounts. The static methods forward to its single instance.
 */
package app.accountprivacy;

import android.content.Context;
import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.chilisecurity.security.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import accountprivacy.AccountPrivacyData;
import kotlin.collections.CollectionsKt;
import leaks.LeakBindingUtils;

public final class AccountItemViewModel {

    /**
     * Fixed for the row's life; the derived values read it on every get(), but only a state change
     * makes them notify.
     */
    private final AccountPrivacyData account;

    private final ObservableInt idleVisibility;
    private final ObservableInt statusText;
    private final ObservableInt notScanningVisibility;
    private final ObservableInt statusColor;
    private final ObservableInt iconRes;
    private final ObservableInt completedVisibility;

    /**
     * Starts Idle; resetState, markCompleted and the manager's methods change it.
     */
    private final ObservableField<AccountItemState> state = new ObservableField<>(
            AccountItemState.Idle.INSTANCE);

    /**
     * The manager's constructor is private, so this field holds the instance the static helpers
     * below use.
     */
    public static final AccountItemManager manager = new AccountItemManager();

    public AccountItemViewModel(AccountPrivacyData account) {
        this.account = account;

        // Grey while a scan runs or after it finishes; only in Idle does the account's leak status
        // pick the color.
        statusColor = new ObservableInt(state) {
            @Override
            public int get() {
                final AccountItemState itemState = state.get();
                if (Objects.equals(itemState, AccountItemState.Scanning.INSTANCE)
                        || Objects.equals(itemState, AccountItemState.Completed.INSTANCE)) {
                    return R.color.obsidian40;
                }
                return LeakBindingUtils.statusColorFor(getAccount());
            }
        };
        // Any non-Idle state, Completed included, shows the scanning text.
        statusText = new ObservableInt(state) {
            @Override
            public int get() {
                if (Objects.equals(state.get(), AccountItemState.Idle.INSTANCE)) {
                    // The order matters. An address the cloud does not monitor (optedOut false:
                    // the signed-in one, listed before it is added) wins over validation and leak
                    // count. A null optedOut is not treated as not added.
                    final Boolean optedOut = getAccount().getOptedOut();
                    if (optedOut != null && !optedOut) {
                        return R.string.not_added;
                    }
                    if (!getAccount().getEnabled()) {
                        return R.string.not_validated;
                    }
                    // Checked before the > 0 case, so a count of exactly 1 picks the singular
                    // string, 2 or more falls through to x_leaks, and 0 ends at no_leaks_found.
                    if (getAccount().countZeroStatusItems() == 1) {
                        return R.string.one_leak;
                    }
                    if (getAccount().countZeroStatusItems() > 0) {
                        return R.string.x_leaks;
                    }
                    return R.string.no_leaks_found;
                }
                return R.string.account_privacy_status_scanning;
            }
        };
        // GONE removes the views from layout only during Scanning; Completed counts as not
        // scanning.
        notScanningVisibility = new ObservableInt(state) {
            @Override
            public int get() {
                return Objects.equals(state.get(), AccountItemState.Scanning.INSTANCE) ? View.GONE : View.VISIBLE;
            }
        };
        // An opted-in account gets 0 instead of a drawable id, whatever the state; otherwise Idle
        // shows the status icon and the other states a grey circle.
        iconRes = new ObservableInt(state) {
            @Override
            public int get() {
                if (Objects.equals(getAccount().getOptedIn(), Boolean.TRUE)) {
                    return 0;
                }
                if (Objects.equals(state.get(), AccountItemState.Idle.INSTANCE)) {
                    return LeakBindingUtils.statusIconFor(getAccount());
                }
                return R.drawable.solid_circle_grey;
            }
        };
        // INVISIBLE, unlike the GONE above, keeps the views' space, so the row does not resize
        // when it leaves Idle; completedVisibility below works the same way.
        idleVisibility = new ObservableInt(state) {
            @Override
            public int get() {
                return Objects.equals(state.get(), AccountItemState.Idle.INSTANCE)
                        ? View.VISIBLE : View.INVISIBLE;
            }
        };
        completedVisibility = new ObservableInt(state) {
            @Override
            public int get() {
                return Objects.equals(state.get(), AccountItemState.Completed.INSTANCE)
                        ? View.VISIBLE : View.INVISIBLE;
            }
        };
    }

    public void resetState() {
        state.set(AccountItemState.Idle.INSTANCE);
    }

    public AccountPrivacyData getAccount() {
        return account;
    }

    public ObservableInt getIdleVisibility() {
        return idleVisibility;
    }

    public ObservableInt getStatusText() {
        return statusText;
    }

    public ObservableInt getNotScanningVisibility() {
        return notScanningVisibility;
    }

    public ObservableInt getStatusColor() {
        return statusColor;
    }

    public ObservableInt getIconRes() {
        return iconRes;
    }

    public ObservableInt getCompletedVisibility() {
        return completedVisibility;
    }

    /**
     * Only x_leaks takes a format argument, so it alone gets the count; four zero-status items
     * format it with 4. Other ids are read without arguments.
     */
    public String resolveDetailText(Context context, int detailText) {
        if (detailText == R.string.x_leaks) {
            return context.getString(detailText, account.countZeroStatusItems());
        }
        return context.getString(detailText);
    }

    public static final class AccountItemManager {
        private AccountItemManager() {
        }

        public void scanAll(Collection<AccountItemViewModel> items) {
            // Returns early so last() is never called on an empty collection.
            if (items.isEmpty()) {
                return;
            }
            // Every item enters Scanning first. Only then is the last item
            // moved on to Completed.
            final Iterator<AccountItemViewModel> it = items.iterator();
            while (it.hasNext()) {
                final AccountItemViewModel viewModel = it.next();
                viewModel.getState().set(AccountItemState.Scanning.INSTANCE);
            }
            // The last item in iteration order is the one marked Completed; a single item goes
            // straight from Scanning to Completed.
            CollectionsKt.last(items).getState().set(AccountItemState.Completed.INSTANCE);
        }

        /**
         * Sets every item Idle; an empty collection does nothing.
         */
        public void resetAll(Collection<AccountItemViewModel> items) {
            final Iterator<AccountItemViewModel> it = items.iterator();
            while (it.hasNext()) {
                final AccountItemViewModel viewModel = it.next();
                viewModel.getState().set(AccountItemState.Idle.INSTANCE);
            }
        }

        public Collection<AccountItemViewModel> createItems(Collection<AccountPrivacyData> accounts) {
            // For a Collection this sizing helper yields its size, so the list is allocated once;
            // rows keep the accounts' iteration order.
            Collection<AccountItemViewModel> result = new ArrayList<>(
                    CollectionsKt.collectionSizeOrDefault(accounts, 10));
            for (AccountPrivacyData account : accounts) {
                result.add(new AccountItemViewModel(account));
            }
            return result;
        }
    }

    /**
     * Static shortcuts that delegate to the shared manager.
     */
    public static void scanAll(Collection<AccountItemViewModel> items) {
        manager.scanAll(items);
    }

    public static void resetAll(Collection<AccountItemViewModel> items) {
        manager.resetAll(items);
    }

    public static Collection<AccountItemViewModel> createItems(Collection<AccountPrivacyData> accounts) {
        return manager.createItems(accounts);
    }

    /**
     * The private constructor and the singleton subclasses limit the states to these three.
     * Objects.equals on them compares identity, since no equals override is defined.
     */
    public static abstract class AccountItemState {
        private AccountItemState() {
        }

        public static final class Idle extends AccountItemState {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
            }
        }

        public static final class Scanning extends AccountItemState {
            public static final Scanning INSTANCE = new Scanning();

            private Scanning() {
            }
        }

        public static final class Completed extends AccountItemState {
            public static final Completed INSTANCE = new Completed();

            private Completed() {
            }
        }
    }

    /**
     * Sets only this row Completed and leaves the others as they are, unlike scanAll.
     */
    public void markCompleted() {
        state.set(AccountItemState.Completed.INSTANCE);
    }

    /**
     * The manager writes through this; each write makes all the derived values notify.
     */
    public ObservableField<AccountItemState> getState() {
        return state;
    }
}
