/*
 * Hosts the account privacy screen: it creates its view model lazily in createViewModel and binds
 * it to a list of account rows plus a header. Commands and account click results arrive from the
 * view model as ConsumableEvents, are consumed once and dispatched to dialogs, another fragment or
 * a rescan. While started, it keeps registered a receiver that aborts ordered broadcasts for this
 * class's action, and each start asks the view model to fetch accounts. On creation it records
 * analytics and may prompt validation of the signed-in email.
 */
package app.accountprivacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import adapters.BaseScreenFragment;
import adapters.BaseScreenViewModel;
import accountprivacy.AccountPrivacyData;
import app.accounts.AccountsManager;
import app.analytics.AdobeAnalytics;
import app.attrs.AppServices;
import app.dashboard2.ToolbarFragment;
import app.dialogs2.ConfirmDialogFragment;
import app.ui.binding.AccountScanBinding;
import app.ui.binding.AvatarAccountPrivacyBinding;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.android.connect.login.LoginSession;
import com.bd.android.shared.SharedUtils;
import com.lantavia.security.PinLockoutSettings;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.MainActivity;
import com.lantavia.security.material.ScreensRepository;
import com.chilisecurity.security.R;

import androidx.lifecycle.Observer;
import leaks.LeakBindingUtils;
import time.Clock;
import fentarel.ConsumableEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class AccountPrivacyFragment extends BaseScreenFragment {

    /**
     * Kept as fields so the same observer instances, method references to the handlers below, are
     * registered.
     */
    private Observer<ConsumableEvent<Integer>> commandObserver = this::handleCommand;
    private Observer<ConsumableEvent<LeakBindingUtils.ScanResult2>> resultObserver = this::handleResult;
    private AccountPrivacyViewModel viewModel;

    // Aborts the ordered broadcast so that lower-priority receivers do not handle it
    private BroadcastReceiver orderedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
        }
    };

    public AccountPrivacyFragment() {
    }

    /**
     * Configured only through argument keys; the request number is passed through unchanged and
     * the tag names the dialog in the parent fragment manager.
     */
    private void showAccountsLimitReached() {
        final ConfirmDialogFragment noSlotsDialog = new ConfirmDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("title", R.string.no_slots);
        args.putInt("msg", R.string.accounts_limit_reached);
        args.putInt("positive_button", R.string.button_got_it);
        args.putInt("request", 894321);
        noSlotsDialog.setArguments(args);
        noSlotsDialog.show(getParentFragmentManager(), "limit_reached");
    }

    /**
     * Reuses a fragment already registered under the tag that getScreenTitle returns; only a new
     * instance receives the bundle, so a reused one keeps its earlier arguments.
     */
    public static ToolbarFragment obtainInstance(Bundle bundle,
                                                 FragmentManager supportFragmentManager) {
        ToolbarFragment res = (ToolbarFragment) supportFragmentManager
                .findFragmentByTag("ACCOUNT_PRIVACY");
        if (res == null) {
            res = new AccountPrivacyFragment();
            res.setArguments(bundle);
        }

        return res;
    }

    /**
     * Rounds down to whole units with a floor of one minute: 45 s gives 1 minute, 150 s gives 2
     * minutes, and 7300 s gives 121 minutes and so 2 hours.
     */
    private String formatQuotaTime(int retrySeconds) {
        int minutes;
        if (retrySeconds < 60) {
            return getString(R.string.account_privacy_quota_exceeded_content_minutes, 1);
        }
        minutes = (retrySeconds / 60);
        if (minutes < 60) {
            return getString(R.string.account_privacy_quota_exceeded_content_minutes, minutes);
        }
        return getString(R.string.account_privacy_quota_exceeded_content_hours, minutes / 60);
    }

    /**
     * A null active network counts as offline; the null test must come first because the second
     * call dereferences the result.
     */
    private boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * consume() marks the event handled, so the same event delivered again to this observer is
     * skipped.
     */
    private void handleCommand(ConsumableEvent<Integer> event) {
        if (!event.isConsumed()) {
            int command = event.consume();
            switch (command) {
                // 5 adds an account, 6 tracks and rescans, 7 opens the hosting MainActivity's DIP offer.
                // Any other code is ignored.
                case 5:
                    tryAddAccount();
                    break;
                case 6:
                    trackScan();
                    rescanAccounts();
                    break;
                case 7:
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showDipUpsell(null);
                    }
                    break;
            }
        }
    }

    /**
     * Same consume-once pattern. The payload is cast to Serializable for types 0 and 1 and to
     * AccountPrivacyData for 2 and 3; type 4 does not read it.
     */
    private void handleResult(ConsumableEvent<LeakBindingUtils.ScanResult2> event) {
        if (!event.isConsumed()) {
            LeakBindingUtils.ScanResult2 result = event.consume();
            switch (result.getType()) {
                case 0:
                    AccountPrivacyDialog.show(getParentFragmentManager(), (Serializable) result.getPayload());
                    break;
                case 1:
                    // The payload goes into an Intent extra keyed by AccountPrivacyData's simple
                    // name for AccountLeaksFragment.getOrCreate. The returned fragment replaces
                    // the container's content under a tag equal to its screen title, and the
                    // screens repository is told the details feature opened.
                    final Intent data = new Intent();
                    data.putExtra(AccountPrivacyData.class.getSimpleName(), (Serializable) result.getPayload());
                    final ToolbarFragment accountFragment = AccountLeaksFragment.getOrCreate(data, getParentFragmentManager());
                    getParentFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, accountFragment,
                                    accountFragment.getScreenTitle())
                            .commit();
                    ScreensRepository.Companion.getInstance().openFeature(AccountLeaksFragment.detailsId);
                    break;
                case 4:
                    showQuotaExceeded();
                    break;
                case 2:
                    final AccountPrivacyData account = (AccountPrivacyData) result.getPayload();
                    openValidation(account.getUsername());
                    break;
                case 3:
                    openAccount((AccountPrivacyData) result.getPayload());
                    break;
            }
        }
    }

    /**
     * Compares current rows with the configured maximum: with a maximum of 5 and five rows, the
     * limit dialog shows instead of the add dialog.
     */
    private void tryAddAccount() {
        if (viewModel.getScanItems().size() >= AppServices.getSettings().getMaxAccounts()) {
            showAccountsLimitReached();
            return;
        }
        AccountValidationDialog.showForTrigger(getParentFragmentManager(), 1);
    }

    private void rescanAccounts() {
        // Offline, it only shows a toast and skips the scan.
        if (!isNetworkAvailable(requireContext())) {
            SharedUtils.makeToast(getContext(), getString(R.string.ds_no_internet), false, false);
            return;
        }
        final PinLockoutSettings pinLockoutSettings = AppServices.getSettings();
        long lastScanTime = pinLockoutSettings.getLastScanTime();
        long now = Clock.now();
        // Within 24 hours of the stored time it calls loadOrScan(false) and stores a fresh
        // Clock.now(). After that window it calls loadOrScan(true) and leaves the stored time
        // unchanged. A last scan 3 hours ago takes the first branch.
        if (now - lastScanTime < TimeUnit.DAYS.toMillis(1)) {
            viewModel.loadOrScan(false);
            pinLockoutSettings.setLastScanTime(Clock.now());
        } else {
            viewModel.loadOrScan(true);
        }
    }

    /**
     * The action is this class's name, and priority 100 places this receiver ahead of
     * lower-priority receivers of ordered broadcasts with that action.
     */
    private void registerOrderedReceiver() {
        final IntentFilter filter = new IntentFilter(AccountPrivacyFragment.class.getName());
        filter.setPriority(100);
        requireContext().registerReceiver(orderedReceiver, filter);
    }

    private void showQuotaExceeded() {
        final ConfirmDialogFragment checkQuotaDialog = new ConfirmDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("title", R.string.account_privacy_quota_exceeded_title);
        // Built when the dialog opens from the manager's static counter, which formatQuotaTime
        // reads as seconds.
        args.putString("msg", formatQuotaTime(AccountsManager.retryCount));
        args.putInt("positive_button", R.string.button_got_it);
        args.putInt("request", 891111);
        checkQuotaDialog.setArguments(args);
        checkQuotaDialog.show(getParentFragmentManager(), "check_limit_reached");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdobeAnalytics.trackState("accountprivacy", null);
        // viewModel must already have been created by createViewModel, which is the only place
        // that assigns it.
        viewModel.getAccountClickEvent().observe(this, resultObserver);
        String analyticsSource = "menu";
        final Bundle bundle = getArguments();
        if (null != bundle) {
           if (bundle.containsKey("source")) {
               analyticsSource = bundle.getString("source");
           }
            // A missing type yields -1 and matches neither case, leaving "menu" or the source
            // argument. Both handled types track an interaction, mark the notification seen and
            // override the source.
            int notificationType = bundle.getInt("type", -1);
           switch (notificationType) {
               case 161:
                   trackInteraction("leaks_found", savedInstanceState);
                   AppServices.getSettings().markAccountPrivacyNotificationSeen();
                   analyticsSource = "notification_leaks_found";
                   break;
               case 162:
                   trackInteraction("scan_complete", savedInstanceState);
                   AppServices.getSettings().markAccountPrivacyNotificationSeen();
                   analyticsSource = "notification_scan_completed";
                   break;
           }
           // Removing the type from the retained arguments keeps a recreated fragment from
           // counting the notification again.
           bundle.remove("type");
        }
        // The view is tracked only on first creation, not after recreation from saved state.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().trackView("account_privacy", "view", analyticsSource);
        }
        observeData(commandObserver);
        // The signed-in email counts as verified only when some account has that username and is
        // enabled; otherwise the validation dialog opens for it with 0 as its first argument.
        if (AppServices.getSettings().shouldCheckLoginAccount()) {
            List<AccountPrivacyData> accounts = viewModel.getAccounts();
            boolean verified = false;
            String loginEmail = LoginSession.getEmail();
            for (AccountPrivacyData account : accounts) {
                if (Objects.equals(account.getUsername(), loginEmail) && account.getEnabled()) {
                    verified = true;
                }
            }

            if (!verified) {
                AccountValidationDialog.show(getParentFragmentManager(), 0,
                        LoginSession.getEmail());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned root.
        final AccountScanBinding binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_list_account_privacy, container, false);
        binding.setViewModel(viewModel);

        final RecyclerView recycler = binding.getRoot().findViewById(R.id.account_recycler_view);
        // The adapter starts with no rows; AccountsAdapter.submitItems is how they get filled.
        recycler.setAdapter(new AccountsAdapter(viewModel));

        final ViewGroup root = binding.getRoot().findViewById(R.id.avatarContainer);
        // The container serves only as layout parent; the header is then added explicitly inside
        // the fragment's avatar container.
        AvatarAccountPrivacyBinding header = AvatarAccountPrivacyBinding.inflate(inflater, container, false);
        header.setViewModel(viewModel);
        root.addView(header.getRoot());

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs live in the parent fragment manager rather than this fragment's, so they
        // are dismissed explicitly here.
        AccountValidationDialog.dismissDialog(getParentFragmentManager());
        AccountPrivacyDialog.dismissDialog(getParentFragmentManager());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterOrderedReceiver in onStop, which unregisters the same receiver, so registration stays balanced.
        registerOrderedReceiver();
        // Accounts are fetched on every start, including returns from the background.
        viewModel.fetchAccounts();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterOrderedReceiver();
    }

    @Override
    public String getScreenTitle() {
        // Also the tag that obtainInstance searches for.
        return "ACCOUNT_PRIVACY";
    }

    @Override
    protected BaseScreenViewModel createViewModel() {
        // Creates the view model once. ViewModelProvider scoped to this fragment returns the same
        // instance after recreation, and onCreate relies on this field being set.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this,
                    new AccountPrivacyViewModel.AccountPrivacyViewModelFactory(
                            AccountsManager.instance, dataSource)).get(AccountPrivacyViewModel.class);
        }
        return viewModel;
    }

    private void trackInteraction(final String subfeature,
                                  final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            //avoid sending after recreate
            AnalyticsTracker.getInstance().trackEvent("account_privacy",
                    subfeature, "interacted", false);
        }
    }

    private void trackScan() {
        // Runs before rescanAccounts, so the event is tracked even when the rescan then stops for
        // lack of network.
        AnalyticsTracker.getInstance().trackEvent("account_privacy", "scan_acounts", null);
    }

    private void unregisterOrderedReceiver() {
        requireContext().unregisterReceiver(orderedReceiver);
    }

    /**
     * Uses 1 as the dialog's first argument, where onCreate's login check uses 0.
     */
    private void openValidation(String username) {
        AccountValidationDialog.show(getParentFragmentManager(), 1,
                username);
    }

    /**
     * Opens the details dialog for the clicked account in the parent fragment manager.
     */
    private void openAccount(AccountPrivacyData privacyData) {
        AccountPrivacyDialog.showDetails(getParentFragmentManager(), privacyData);
    }
}
