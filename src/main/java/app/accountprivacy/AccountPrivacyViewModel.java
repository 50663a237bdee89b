/*
 * Backs the account-privacy screen. It keeps an observable list of per-account item view models
 * and a set of observable UI fields, and updateState switches those fields between the scanning,
 * leaks found, no leaks and not scanned looks. Account data reaches the list through a forever
 * observer on AccountsManager.accountsData and through fetchAccounts, fetchAccountsSilently and
 * setAccounts. loadOrScan marks scanning and starts a ScanTimer, then either scans the current
 * items or syncs first and lands in setAccounts, which calls startScan while scanning is still
 * set. startScan animates the items on a single-thread executor and reports back on the main
 * looper to onScanFinished, which clears scanning and redraws. Clicks leave as ConsumableEvent
 * codes through liveData and accountClickEvent.
 */
package app.accountprivacy;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import accountprivacy.AccountPrivacyData;
import adapters.BaseScreenViewModel;
import app.accounts.AccountRepository;
import app.accounts.AccountsManager;
import app.attrs.AppServices;
import app.callbacktask.SingleThreadExecutor;
import app.cards3.TextFormatter;
import app.features.Command;
import app.features.FeatureError;
import banner.model.BannerModel;
import time.Clock;
import com.bd.android.shared.BDUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import helpers.AccountUtils;
import leaks.LeakBindingUtils;
import livedata.EventLiveData;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import timing.ScanTimer;
import common.Preconditions;
import fentarel.ConsumableEvent;
import androidx.lifecycle.Observer;

public class AccountPrivacyViewModel extends BaseScreenViewModel implements AccountClickListener<AccountPrivacyData> {

    public ObservableBoolean getHasLeaks() {
        return hasLeaks;
    }

    public ObservableBoolean getLoading() {
        return loading;
    }

    EventLiveData<ConsumableEvent<LeakBindingUtils.ScanResult2>> getAccountClickEvent() {
        return accountClickEvent;
    }

    public ObservableInt getScanningVisibility() {
        return scanningVisibility;
    }

    public ObservableBoolean getScanned() {
        return scanned;
    }

    public ObservableField<String> getSubtitle() {
        return subtitle;
    }

    /**
     * Factory that ignores the requested class and always builds this view model; the cast is
     * unchecked, so a request for any other class fails where the result is used.
     */
    public static class AccountPrivacyViewModelFactory extends ViewModelProvider.NewInstanceFactory
    {
        private AccountRepository repository;
        private TextFormatter stringProvider;

        public AccountPrivacyViewModelFactory(final AccountRepository repository, TextFormatter stringProvider)
        {
            this.repository = repository;
            this.stringProvider = stringProvider;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new AccountPrivacyViewModel(repository, stringProvider);
        }
    }

    private TextFormatter stringProvider;
    private final AccountRepository repository;
    /**
     * Rebuilt wholesale, clear then addAll, on every account update; startScan copies it before
     * the background animation runs.
     */
    private ObservableList<AccountItemViewModel> scanItems = new ObservableArrayList<>();
    private ObservableBoolean loading = new ObservableBoolean(false);
    private ObservableField<String> subtitle = new ObservableField<>();
    private ObservableBoolean hasLeaks = new ObservableBoolean(false);
    private ObservableBoolean scanned = new ObservableBoolean(false);
    /**
     * The only running-scan flag: loadOrScan sets it, onScanFinished and onFetchError clear it,
     * and updateState, setAccounts and onAccountClick read it.
     */
    private ObservableBoolean scanning = new ObservableBoolean(false);
    /**
     * Built with scanning as its dependency, so a change to scanning notifies bindings of this
     * field, and get derives VISIBLE or GONE from scanning instead of storing a value.
     */
    private ObservableInt scanningVisibility = new ObservableInt(scanning) {
        @Override
        public int get() {
            return scanning.get() ? View.VISIBLE : View.GONE;
        }
    };
    /**
     * Kept GONE by the constructor and fetchAccounts until setAccounts finds at least one account.
     */
    private BannerModel upsellBanner = new BannerModel(R.drawable.ic_dip_account, R.string.dip_upsell_banner_text, R.drawable.helios_apricot_selector, R.drawable.dots);

    private AccountPrivacyViewModel(AccountRepository repository, TextFormatter stringProvider) {
        this.repository = Preconditions.checkNotNull(repository, "IRepository object can't be null !!");
        this.stringProvider = Preconditions.checkNotNull(stringProvider, "StringProvider can't be null!!");

        accountClickEvent = new EventLiveData<>();
        liveData = new EventLiveData<>();
        // Content visibility starts at GONE and the texts show the defaults until account data
        // arrives.
        setDefaultState();

        // Replaces the items whenever the shared account LiveData changes; unlike setAccounts it
        // does not recompute the screen state or the banner.
        accountsObserver = new Observer<List<AccountPrivacyData>>() {
            @Override
            public void onChanged(final List<AccountPrivacyData> accounts) {
                scanItems.clear();
                scanItems.addAll(AccountItemViewModel.createItems(accounts));
            }
        };
        // observeForever keeps this observer registered regardless of any lifecycle, so onCleared
        // has to remove it.
        AccountsManager.accountsData.observeForever(accountsObserver);

        // The screen buttons and the upsell banner share one click listener, and onViewClick tells
        // them apart by view id.
        actionClickListener.set(view -> onViewClick(view));
        upsellBanner.getClickListeners().set(actionClickListener.get());
        upsellBanner.getState().set(View.GONE);
        upsellBanner.getCount().set(R.drawable.chevron_right);
        upsellBanner.getSubtitle().set(android.R.color.white);
    }

    private void setDefaultState() {
        setContentVisibility(View.GONE);
        iconDrawable.set(R.drawable.accountprivacy_green);
        transparentColor.set(R.color.obsidian40);
        hintText.set(stringProvider.getString(R.string.overflow_title));
        subtitle.set(stringProvider.getString(R.string.overflow_title));
        actionText.set(stringProvider.format(R.string.last_scan, LeakBindingUtils.getLastScanTime(stringProvider)));
        neutralColor.set(R.color.obsidian50);
        titleText.set(stringProvider.getString(R.string.add_account));
        subtitleText.set(stringProvider.getString(R.string.ap_scan_leaks));
        buttonBackground.set(R.drawable.transparent_rounded_btn);
        accentColor.set(R.color.obsidian50);
        subtitleVisibility.set(View.VISIBLE);
        navigationVisibility.set(View.VISIBLE);
    }

    /**
     * Created in loadOrScan, then used and cleared by animateScanItems, so each timer serves a
     * single animation run.
     */
    private ScanTimer scanTimer;
    private SingleThreadExecutor scanExecutor;
    private final Observer<List<AccountPrivacyData>> accountsObserver;
    /**
     * Copy of scanItems taken by startScan and iterated on the executor thread.
     */
    private List<AccountItemViewModel> animatedItems;
    EventLiveData<ConsumableEvent<LeakBindingUtils.ScanResult2>> accountClickEvent;


    /**
     * Maps view ids to event codes 5, 6 and 7 on liveData, and a banner click also records an
     * analytics interaction; any other id posts nothing.
     */
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btnFirstAction:
                liveData.postValue(new ConsumableEvent<>(5));
                break;
            case R.id.btnSecondAction:
                liveData.postValue(new ConsumableEvent<>(6));
                break;
            case R.id.banner_layout:
                AnalyticsTracker.getInstance().trackEvent("dip_banner", "account_privacy", "interacted");
                liveData.postValue(new ConsumableEvent<>(7));
                break;
        }

    }

    /**
     * Runs on the scan executor thread and needs scanTimer from loadOrScan. calculateDelays takes
     * the current elapsed time and the item count and returns an initial wait (first) and a
     * per-item step (second). Each item is reset in turn, and the item after it is marked
     * completed before the step wait, so the last item is only reset.
     */
    private void animateScanItems()
    {
        List<AccountItemViewModel> items = animatedItems;
        Pair<Long,Long> delays = scanTimer.calculateDelays(SystemClock.elapsedRealtime(), items.size());
        // Cleared right after use, so a later scan needs a fresh timer from loadOrScan.
        scanTimer = null;
        AppServices.getScanService().reset();
        try {
            Thread.sleep(delays.getFirst());
        } catch (InterruptedException ignored) {}
        for(int i = 0; i < items.size(); i++)
        {
            AccountItemViewModel viewModel = items.get(i);
            viewModel.resetState();
            if(i + 1 < items.size())
            {
                AccountItemViewModel nextItem = items.get(i + 1);
                nextItem.markCompleted();
                try {
                    // up to 10% random jitter; disabled accounts take half the time
                    long delay = delays.getSecond() - (long) (delays.getSecond() * (new Random().nextFloat() * 0.10f));
                    if (!nextItem.getAccount().getEnabled()) {
                        delay = delay / 2;
                    }
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Runs on the main looper through the callback set in startScan. Clearing scanning before
     * updateState makes it pick a result state rather than the scanning one, and shutting the
     * executor down makes startScan create a new one next time.
     */
    private void onScanFinished(Void ex, int result) {
        scanning.set(false);
        updateState();
        scanExecutor.shutdown();
    }

    /**
     * Leak result state: red tint, a refreshed last-scan text, the scan button drawn as a filled
     * blue button, and scanned set.
     */
    private void showLeaksState()
    {
        iconDrawable.set(R.drawable.accountprivacy_green);
        transparentColor.set(R.color.pastel_red);
        hintText.set(stringProvider.getString(R.string.account_privacy_title_leaked));
        subtitle.set(stringProvider.getString(R.string.account_privacy_short_title_leaked));
        actionText.set(stringProvider.format(R.string.last_scan, LeakBindingUtils.getLastScanTime(stringProvider)));
        hasLeaks.set(true);
        subtitleText.set(stringProvider.getString(R.string.ap_scan_leaks));
        buttonBackground.set(R.drawable.rounded_blue_square);
        accentColor.set(R.color.primary_text_color_white);
        scanned.set(true);
    }

    /**
     * Used when no scan result exists or the item list is empty; unlike the leak and no-leak
     * states it leaves actionText unchanged.
     */
    private void showNotScannedState()
    {
        iconDrawable.set(R.drawable.accountprivacy_green);
        transparentColor.set(R.color.obsidian40);
        hintText.set(stringProvider.getString(R.string.account_privacy_title_not_scanned));
        subtitle.set(stringProvider.getString(R.string.overflow_title));
        hasLeaks.set(true);
        subtitleText.set(stringProvider.getString(R.string.ap_scan_leaks));
        buttonBackground.set(R.drawable.rounded_blue_square);
        accentColor.set(R.color.primary_text_color_white);
        scanned.set(true);
    }

    /**
     * Puts every item into its scanning state, switches the header to the scanning look and sets
     * scanned to false.
     */
    private void showScanningState()
    {
        AccountItemViewModel.scanAll(scanItems);
        iconDrawable.set(R.drawable.ic_account_privacy);
        transparentColor.set(R.color.cobalt);
        hintText.set(stringProvider.getString(R.string.account_privacy_title_scanning));
        subtitle.set(stringProvider.getString(R.string.account_privacy_short_title_scanning));
        hasLeaks.set(false);
        subtitleText.set(stringProvider.getString(R.string.account_privacy_button_scanning));
        buttonBackground.set(R.drawable.transparent_rounded_btn);
        accentColor.set(R.color.obsidian40);
        scanned.set(false);
    }

    private void startScan()
    {
        // A shut-down executor cannot take new work, so a fresh one is made once the previous one
        // has been shut down.
        if(scanExecutor == null || scanExecutor.isShutdown())
        {
            scanExecutor = new SingleThreadExecutor();
        }
        // Items are set to scanning again here because startScan is also reached from setAccounts,
        // after the list has been rebuilt with fresh items.
        AccountItemViewModel.scanAll(scanItems);
        // The copy keeps the observer from changing the list that the background thread is
        // iterating when it replaces scanItems mid-animation.
        animatedItems = new ArrayList<>(scanItems);
        // The callback is delivered on the main looper, so onScanFinished updates the observables
        // on the UI thread.
        scanExecutor.submit(() -> animateScanItems()).setCallback((ex, result) -> onScanFinished(ex, result), Looper.getMainLooper());
    }

    /**
     * Scanning takes priority. Otherwise a stored scan with at least one item gives the leaks or
     * no-leaks state, and any other case gives not scanned.
     */
    private void updateState()
    {
        if(scanning.get())
        {
            showScanningState();
            return;
        }
        if(LeakBindingUtils.isScanned() && !scanItems.isEmpty())
        {
            boolean hasLeaks = false;
            for(AccountItemViewModel item : scanItems)
            {
                // One account whose countZeroStatusItems() is above zero is enough for the leak
                // state; for counts 0, 0 and 2 the loop stops at the third item with leaks found.
                if (item.getAccount().countZeroStatusItems() > 0) {
                    hasLeaks = true;
                    break;
                }
            }
            if(hasLeaks) {
                showLeaksState();
            }
            else
            {
                showNoLeaksState();
            }
        }
        else
        {
            showNotScannedState();
        }
    }

    private void showNoLeaksState()
    {
        iconDrawable.set(R.drawable.accountprivacy_green);
        transparentColor.set(R.color.pastel_green);
        hintText.set(stringProvider.getString(R.string.account_privacy_title_no_leaks));
        subtitle.set(stringProvider.getString(R.string.overflow_title));
        actionText.set(stringProvider.format(R.string.last_scan, LeakBindingUtils.getLastScanTime(stringProvider)));
        hasLeaks.set(true);
        subtitleText.set(stringProvider.getString(R.string.ap_scan_leaks));
        buttonBackground.set(R.drawable.rounded_blue_square);
        accentColor.set(R.color.primary_text_color_white);
        scanned.set(true);
    }

    /**
     * Returns null on tablets, so no app-bar offset listener is attached there.
     */
    public AppBarLayout.OnOffsetChangedListener createBehavior(Context context) {
        if(BDUtils.isTablet(context))
            return null;

        return getOffsetListener();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removing the forever observer and shutting down a running executor stops callbacks into
        // a cleared view model.
        AccountsManager.accountsData.removeObserver(accountsObserver);
        if(scanExecutor != null && !scanExecutor.isShutdown()) {
            scanExecutor.shutdown();
        }
    }

    /**
     * Sets loading first. A successful fetch goes through saveAndUpdateAccounts, a failure goes
     * through onFetchError, and the last callback clears loading.
     */
    public void fetchAccounts() {
        loading.set(true);
        AccountsManager.instance.fetchAccountList(new Function1<List<AccountPrivacyData>, Unit>() {
            @Override
            public Unit invoke(List<AccountPrivacyData> accountPrivacyData) {
                saveAndUpdateAccounts(accountPrivacyData);
                return Unit.INSTANCE;
            }
        }, new Function1<FeatureError<? extends Command>, Unit>() {
            @Override
            public Unit invoke(FeatureError<? extends Command> evroVioResponseError) {
                onFetchError(evroVioResponseError);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                loading.set(false);
                return Unit.INSTANCE;
            }
        });
        upsellBanner.getState().set(View.GONE);
    }

    /**
     * Persists and publishes the fetched list, stamps the sync time, reloads from storage, and
     * then feeds setAccounts the manager's reloaded accounts rather than the argument.
     */
    public void saveAndUpdateAccounts(List<AccountPrivacyData> accounts)
    {
        AccountsManager accountsManager = AccountsManager.instance;
        accountsManager.persistAccounts(accounts);
        accountsManager.publishAccounts(accounts);
        AppServices.getSettings().setLastSyncTime(Clock.now());
        accountsManager.loadFromStorage();
        setAccounts(accountsManager.getAccounts());
    }

    /**
     * Reached after a sync from loadOrScan. Besides the save steps it stamps both the scan and
     * sync times and resets the scan service before handing it the list. It publishes the
     * manager's current accounts, not the argument, before reloading.
     */
    public void refreshAccounts(List<AccountPrivacyData> accounts)
    {
        AccountsManager accountsManager = AccountsManager.instance;
        accountsManager.persistAccounts(accounts);
        AppServices.getSettings().setLastScanTime(Clock.now());
        AppServices.getSettings().setLastSyncTime(Clock.now());
        AppServices.getScanService().reset();
        AppServices.getScanService().updateAccounts(accounts);
        accountsManager.publishAccounts(accountsManager.getAccounts());
        accountsManager.loadFromStorage();
        setAccounts(accountsManager.getAccounts());
    }

    /**
     * While scanning is still set, as on the refresh path of loadOrScan, this starts the scan
     * animation over the new items; otherwise it only redraws the state. The banner is shown, with
     * a shown analytics event, only when AccountUtils.hasAccounts is true.
     */
    public void setAccounts(Collection<AccountPrivacyData> accounts) {
        scanItems.clear();
        scanItems.addAll(AccountItemViewModel.createItems(accounts));
        loading.set(false);
        if(scanning.get())
        {
            startScan();
        }
        else
        {
            updateState();
        }
        int state = AccountUtils.hasAccounts(accounts) ? View.VISIBLE : View.GONE;
        if(state == View.VISIBLE) {
            AnalyticsTracker.getInstance().trackEvent("dip_banner", "account_privacy", "shown");
        }
        upsellBanner.getState().set(state);
    }

    /**
     * Ends any scan or load. The items are reset before updateState, so the screen falls back to
     * the state given by the stored result.
     */
    public void onFetchError(FeatureError<? extends Command> error)
    {
        loading.set(false);
        scanning.set(false);
        AccountItemViewModel.resetAll(scanItems);
        updateState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.avatar_account_privacy;
    }

    @Override
    public ObservableField<View.OnClickListener> getActionClickListener() {
        return actionClickListener;
    }

    /**
     * Ignored while scanning. An enabled account posts code 0 with no items and 1 with items. A
     * disabled account posts 2 only when getOptedOut() is exactly FALSE, so a null or TRUE value
     * posts 3.
     */
    @Override
    public void onAccountClick(AccountPrivacyData item) {
        if(scanning.get()) return;
        if (item.getEnabled()) {
            accountClickEvent.post(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<>(item.getItems().isEmpty() ? 0 : 1, item)));
        } else if (Boolean.FALSE.equals(item.getOptedOut())) {
            accountClickEvent.post(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<>(2, item)));
        } else {
            accountClickEvent.post(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<>(3, item)));
        }
    }

    /**
     * Sets scanning and redraws first so the screen shows progress at once, and starts the timer
     * here so animation delays count from the request. When refreshing, a successful sync leads
     * through fetchAccountsSilently, refreshAccounts and setAccounts to startScan, and a failed
     * one ends the scan in onFetchError.
     */
    void loadOrScan(boolean isRefreshing) {
        scanning.set(true);
        updateState();
        scanTimer = new ScanTimer(SystemClock.elapsedRealtime());
        if(isRefreshing) {
            AccountsManager.instance.requestSync(true, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    fetchAccountsSilently();
                    return Unit.INSTANCE;
                }
            }, new Function1<FeatureError<? extends Command>, Unit>() {
                @Override
                public Unit invoke(FeatureError<? extends Command> evroVioResponseError) {
                    onFetchError(evroVioResponseError);
                    return Unit.INSTANCE;
                }
            });
        }
        else
        {
            startScan();
        }
    }

    public ObservableList<AccountItemViewModel> getScanItems() {
        return scanItems;
    }

    /**
     * Reads straight from the repository, not from scanItems.
     */
    public List<AccountPrivacyData> getAccounts()
    {
        return repository.getAccounts();
    }

    public BannerModel getUpsellBanner() {
        return upsellBanner;
    }

    /**
     * Works like fetchAccounts but leaves loading and the banner alone, and a successful fetch
     * goes through refreshAccounts.
     */
    public void fetchAccountsSilently() {
        AccountsManager.instance.fetchAccountList(new Function1<List<AccountPrivacyData>, Unit>() {
            @Override
            public Unit invoke(List<AccountPrivacyData> accountPrivacyData) {
                refreshAccounts(accountPrivacyData);
                return Unit.INSTANCE;
            }
        }, new Function1<FeatureError<? extends Command>, Unit>() {
            @Override
            public Unit invoke(FeatureError<? extends Command> evroVioResponseError) {
                onFetchError(evroVioResponseError);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
    }
}
