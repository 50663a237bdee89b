/*
 * Hosts the dashboard screen and swaps its content between a fixed status child and a scrollable
 * child, based on the card id list published by CardViewModel. onCreate builds the device-state
 * ViewModel and logs the screen view on first creation. onCreateView may show the what's-new
 * dialog and acts on launch extras from upsell notifications and the no-internet prompt. onStart,
 * when logged in, refreshes the subscription and observes card ids, which flow through
 * onCardsChanged into showFragment. Launch-argument keys are removed from the arguments once
 * consumed so a recreated fragment does not act on them again.
 */
package app.dashboard2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.AdobeAnalytics;

import app.accounts.AccountsManager;
import app.attrs.AppServices;
import app.cards.Card;
import app.cards.WhatsNewChecker;
import app.cards2.CardViewModel;
import app.malware2.ScanStatusFormatter;
import app.stats2.StatsLogger;

import com.bd.android.connect.login.LoginSession;
import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.BDUtils;
import com.lantavia.security.BDApplication;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.material.cards.upsell.BmsUpsellDialog;
import com.lantavia.security.material.cards.whatsnew.WhatsNewAlarmReceiver;
import com.chilisecurity.security.R;

import app.common.ScanComponents;

import java.util.AbstractMap;
import java.util.List;

import androidx.lifecycle.Observer;

import promo.card.DefaultCardCallbacks;

import whatsnew.WhatsNewConfig;
import whatsnew.WhatsNewDialog;

public class DashboardFragment extends EventObserver {
    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Assigned in onCreate and used by onCardsChanged and showFragment, so those must not run
     * before onCreate.
     */
    private DeviceStateViewModel dashboardViewModel;
    private CardViewModel promoViewModel;

    /**
     * A single method reference, reused for every registration made in onStart.
     */
    private final Observer<List<String>> cardsObserver = this::onCardsChanged;

    /**
     * Forwards only the START_UNDISMISS_PROMO flag, and only when both keys are present, then
     * strips both keys from this fragment's own arguments so the next child does not get them.
     * Example: {START_UNDISMISS_PROMO=true, NOTIFICATION_UPSELL_ID=x} gives the child
     * {START_UNDISMISS_PROMO=true} and leaves this fragment with neither key. If either key is
     * missing, the child gets no arguments set here.
     */
    private void passUpsellArgs(Fragment fragment) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("START_UNDISMISS_PROMO") && bundle.containsKey("NOTIFICATION_UPSELL_ID")) {
            Bundle passedBundle = new Bundle();
            passedBundle.putBoolean("START_UNDISMISS_PROMO", bundle.getBoolean("START_UNDISMISS_PROMO", false));
            bundle.remove("NOTIFICATION_UPSELL_ID");
            bundle.remove("START_UNDISMISS_PROMO");
            fragment.setArguments(passedBundle);
        }
    }

    /**
     * With extras this always returns a new instance carrying them, even when one tagged DASHBOARD
     * exists. Without extras it reuses the existing one or creates a bare one. Adding it to the
     * manager is left to the caller.
     */
    public static EventObserver getOrCreate(Bundle extras, FragmentManager fm) {
        EventObserver fragment = (EventObserver) fm.findFragmentByTag("DASHBOARD");
        if (extras != null) {
            fragment = new DashboardFragment();
            fragment.setArguments(extras);
        } else {
            if (fragment == null) {
                fragment = new DashboardFragment();
            }
        }

        return fragment;
    }

    private void onCardsChanged(List<String> result) {
        if (result == null) {
            return;
        }

        // Example: an empty list while not subscribed gives success false and the fixed layout. An
        // empty list while subscribed gives the scrollable layout. A single promo id gives
        // onlyPromo true and the fixed layout.
        boolean success = !result.isEmpty() || AppServices.getSubscriptions().isSubscribed();
        boolean onlyPromo = result.size() == 1 && Card.CardIds.isPromoCard(result.get(0));

        // The toolbar is shown only to users without a subscription, on every card update.
        dashboardViewModel.setToolbarVisible(!AppServices.getSubscriptions().isSubscribed());
        if (success && !onlyPromo) {
            showFragment("dashboard_scrollable");
        } else {
            showFragment("dashboard_fixed");
        }
    }

    /**
     * Does nothing when a child with this tag already exists, so repeated card updates that pick
     * the same layout do not rebuild it.
     */
    private void showFragment(String tag) {
        FragmentManager fm = getChildFragmentManager();

        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            if (tag.equals("dashboard_fixed")) {
                fragment = DashboardStatusFragment.newInstance();
            } else if (tag.equals("dashboard_scrollable")) {
                fragment = DashboardScrollFragment.newInstance();
            } else {
                fragment = null;
                BDUtils.logDebug(TAG, "unknown fragment tag, check the code.");
            }

            if (fragment != null) {
                passUpsellArgs(fragment);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content, fragment, tag);
                ft.commit();
                // Runs the replace at once, so the child exists before the scroll state is reset
                // and before the next lookup by tag.
                fm.executePendingTransactions();
            }

            // Sits inside the creation branch, so it also runs for an unknown tag, where no child
            // was added.
            dashboardViewModel.resetScrollState(requireContext());
        }
    }

    private void applyStatusBarColor(int color) {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            // The translucent flag has to be cleared and system-bar backgrounds enabled for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    private void showWhatsNew(Bundle args) {
        // Keeps a second dialog from stacking when the view is recreated while one is still
        // showing.
        if (getChildFragmentManager().findFragmentByTag("whats_new_dialog") != null) {
            return;
        }

        String source;
        if (args == null || !args.containsKey("source")) {
            source = "launcher";
        } else {
            source = args.getString("source");
        }

        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        WhatsNewDialog dialog = new WhatsNewDialog();
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), "whats_new_dialog");
        AnalyticsTracker.getInstance().trackEvent("whats_new", source, "shown");

        if (getContext() != null) {
            // Uses the application context so the alarm does not hold on to this fragment's
            // context.
            WhatsNewAlarmReceiver.schedule(getContext().getApplicationContext());
        }
    }

    /**
     * For any current id other than "GDPR", the event is labelled with the notification's id
     * (possibly null) plus a trial or renew campaign entry. For "GDPR", the label falls back to
     * the current id when the notification id is null, and no campaign is added.
     */
    private void trackUpsellInteraction(String upsellIdFromNotification, String currentId) {
        if (!"GDPR".equals(currentId)) {
            AnalyticsTracker.getInstance().trackEvent(
                    "upsell",
                    upsellIdFromNotification,
                    "interacted",
                    false,
                    new AbstractMap.SimpleImmutableEntry<>(
                            "campaign",
                            AppServices.getSubscriptions().isTrialSubscription() ? "trial" : "renew"
                    )
            );
        } else {
            AnalyticsTracker.getInstance().trackEvent(
                    "upsell", upsellIdFromNotification != null ? upsellIdFromNotification : currentId, "interacted", false);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ViewModelProvider keeps one instance per owner across configuration changes, so the
        // factory and its three dependencies are used only when none exists yet.
        dashboardViewModel = new ViewModelProvider(this, new DeviceStateViewModel.DeviceStateFactory(
            AppServices.getDataSource(),
            ScanComponents.createDataSource(BDApplication.appContext),
            new ScanStatusFormatter()
        )).get(DeviceStateViewModel.class);

        super.onCreate(savedInstanceState);
        promoViewModel = new ViewModelProvider(this).get(CardViewModel.class);
        dashboardViewModel.observeState(this);

        Bundle args = getArguments();
        // A null saved state means first creation, so a screen view is logged once and not again
        // on recreation; the source defaults to "launcher".
        if (savedInstanceState == null) {
            if (args != null && args.containsKey("source")) {
                trackDashboardView("view", args.getString("source"));
            } else {
                trackDashboardView("view", "launcher");
            }

            AdobeAnalytics.trackState("dashboard", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_container, container, false);
        Bundle args = getArguments();

        // show whats new
        WhatsNewChecker whatsNewChecker = new WhatsNewChecker(new WhatsNewConfig(), new DefaultCardCallbacks());
        // Checked every time the view is created; showWhatsNew itself guards against duplicates.
        if (whatsNewChecker.shouldShow()) {
            showWhatsNew(args);
        }

        if (args != null) {
            // The flag is stored whatever its value. When it is true, the card list is refreshed
            // and the current promo state is read. If the user is subscribed or the offer check
            // matches, the app either navigates to the newsletter screen (for a "GDPR"
            // notification) or shows the upsell dialog, then drops both keys. Otherwise the keys
            // stay, so passUpsellArgs can still hand the flag to the child. The interaction is
            // tracked in both cases.
            if (args.containsKey("START_UNDISMISS_PROMO")) {
                boolean start_undismiss = args.getBoolean("START_UNDISMISS_PROMO", false);
                AppServices.getPinLockoutSettings().setUndismissPromo(start_undismiss);
                if (start_undismiss) {
                    String upsellIdFromNotification = args.getString("NOTIFICATION_UPSELL_ID", null);

                    AppServices.getCardManager().refreshCardList();
                    String currentUpsellId = AppServices.getPromoOffers().getCurrentState();
                    if (AppServices.getSubscriptions().isSubscribed() || Card.CardIds.isZenvotoOffer(currentUpsellId)) {
                        if ("GDPR".equals(upsellIdFromNotification)) {
                            ScreensRepository.getInstance().navigateToTag("NEWSLETTER_OFF");
                        } else {
                            BmsUpsellDialog.show(view, "upsell_notif");
                        }

                        args.remove("NOTIFICATION_UPSELL_ID");
                        args.remove("START_UNDISMISS_PROMO");
                    }
                    trackUpsellInteraction(upsellIdFromNotification, currentUpsellId);
                }
            }
            if (args.containsKey("START_FROM_UNKNOWN_SOURCES_NO_INTERNET")) {
                AnalyticsTracker.getInstance().trackEvent(
                        "device_state",
                        "no_internet_unknown_sources_on",
                        "interacted",
                        false
                );
                // Removed after tracking so the event is logged once per launch.
                args.remove("START_FROM_UNKNOWN_SOURCES_NO_INTERNET");
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (LoginSession.isLoggedIn()) {
            StatsLogger.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Observing with the view lifecycle owner ties updates to the current view, and card
        // updates drive the child layout only for a logged-in session.
        if (LoginSession.isLoggedIn()) {
            refreshSubscription();

            promoViewModel.getCardIds().observe(getViewLifecycleOwner(), cardsObserver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        TypedValue typedValue = new TypedValue();
        // Restores the theme's colorPrimaryDark when the screen stops; if the attribute does not
        // resolve, the status bar is left as it is.
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true)) {
            applyStatusBarColor(typedValue.data);
        }
    }

    @Override
    public String getScreenTitle() {
        return "DASHBOARD";
    }

    private void refreshSubscription() {
        // The result code is ignored; any completed check only asks the accounts manager to
        // refresh if its data is stale.
        AppServices.getSubscriptions().requestSubscription(true, new SubscriptionManager.ResultCallback() {
            @Override
            public void onCheckResult(int i) {
                AccountsManager.instance.refreshIfStale();
            }
        });
    }

    private void trackDashboardView(String feature, String source) {
        AnalyticsTracker.getInstance().trackScreen(
                "dashboard", feature, source);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
