/*
 * Shows the signed-in account and its subscriptions: the profile details, device name, main plan
 * badge and remaining days, a separate VPN subscription line, a promo offer banner, and buttons
 * for activation codes, logout, uninstall and managing store subscriptions. onCreate must run
 * first, because it builds the access gate and the billing view model and reads the
 * account-visibility flag that onCreateView and every resume depend on. After that, onCreateView
 * wires the views and starts an asynchronous subscription request, each onResume re-fetches the
 * session and rebinds everything, and EventBus events received between onStart and onStop trigger
 * another rebind. All refresh paths meet in refreshAccountInfo, which redraws both subscription
 * sections from the shared AppServices state.
 */
package com.lantavia.security.material;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.account2.AccountInfo;
import app.analytics.AdobeAnalytics;
import app.attrs.AppServices;
import app.dashboard2.LicenseKeyDialog;
import app.dashboard2.ToolbarFragment;
import app.dialogs2.ConfirmDialogFragment;
import app.features.CommandResult;
import app.features.FeatureError;
import app.ui.binding.ActivityAccountInfoBinding;
import app.viewmodel2.ResultHolder;
import antitheft.ModuleAccessGate;
import billing.GoogleBillingRepository;
import billing.PurchaseCoordinator;
import billing.SkuLists;
import billing.SubscriptionViewModel;
import billing.SubscriptionViewModelFactory;
import com.bd.android.connect.login.LoginSession;
import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.cards.upsell.BmsUpsellDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chilisecurity.security.R;
import com.squareup.phrase.Phrase;
import zenvoto.data.ZenvotoData;
import zenvoto.data.ZenvotoOfferManager;
import kotlin.Pair;
import kotlin.Unit;
import promo.card.LicenseCard;
import promo.card.PromoCard;
import messaging.client.Messenger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for all five views wired in setupListeners, so one switch in onClick
 * dispatches every button on the screen.
 */
public final class AccountInfoFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * Created in onCreateView; every bind method writes through it, so none of them may run before
     * the view has been inflated.
     */
    private ActivityAccountInfoBinding binding;

    /**
     * Built in onCreate on the child fragment manager; showConfirmation routes each confirmation
     * dialog through it.
     */
    private ModuleAccessGate fragmentHelper;

    /**
     * These five labels are compared exactly, case included, against the subscription level in
     * getPlanStyle; any other level hides the plan badge.
     */
    private final static String startPlanLabel = "START PLAN";

    private final static String familyPlanLabel = "FAMILY PLAN";

    private final static String personalPlanLabel = "PERSONAL PLAN";

    private final static String ultimatePlanLabel = "ULTIMATE PLAN";

    private final static String personalVpnPlanLabel = "PERSONAL & VPN PLAN";

    /**
     * Receives the license card's state name each time bindPlanInfo runs.
     */
    private String planName;

    /**
     * Read from a boolean resource in onCreate; gates the session fetch, the profile image and the
     * account details container.
     */
    private boolean hasAccountVisible;

    /**
     * Created in onCreate; the bind methods still check it for null before asking it for a
     * purchased SKU.
     */
    private SubscriptionViewModel viewModel;

    /**
     * Debug log tag for session fetch failures.
     */
    private final String responseAction = "GET_ACCOUNT_INFO_RESPONSE";

    public AccountInfoFragment() {

    }

    /**
     * Fills the offer banner from the current license promo card: message text, star icon on the
     * left, white chevron on the right and the card's background. It runs once when the banner is
     * shown and again on each emission of the offer data.
     */
    private void bindPlanInfo() {
        final LicenseCard licenseState = AppServices.getPromoOffers();
        planName = licenseState.getStateName(licenseState.getPromoState());

        binding.purchaseBanner.specialOffer.setText(licenseState.getMessage(requireContext()));
        binding.purchaseBanner.specialOffer.setCompoundDrawablesWithIntrinsicBounds(licenseState.getStarIconRes(), 0,
                R.drawable.ic_chevron_right_white, 0);
        binding.purchaseBanner.offerBanner.setBackgroundResource(licenseState.getBackgroundRes());
    }

    private void bindSubscriptionStatus() {
        // Read once and reused by every days-based branch below.
        final int daysLeft = AppServices.getSubscriptions().getDaysLeft();
        // The banner gets plan info only in builds with checkout and while the subscription is
        // neither blocked nor restricted; otherwise it is hidden. The offer observer is bound to
        // the view lifecycle owner, so it stops delivering once the view is destroyed.
        if (AppConfig.hasGCheckout && !AppServices.getSubscriptions().isBlocked()
                && !AppServices.getSubscriptions().isRestricted()) {
            bindPlanInfo();
            ZenvotoOfferManager.Companion.getOrCreate().getOffer()
                    .observe(getViewLifecycleOwner(), data -> refreshPlanInfo(this, data));
        } else {
            binding.purchaseBanner.offerBanner.setVisibility(View.GONE);
        }

        // Hides the activation code row when the build has no activation codes or the subscription
        // is blocked or restricted.
        if (!AppConfig.hasActivationCode || AppServices.getSubscriptions().isBlocked()
                || AppServices.getSubscriptions().isRestricted()) {
            showLoggedOutState();
        }

        // While days remain, the banner stays only for subscription keys listed as promo offers;
        // nothing later in this method sets it visible again, so each later hide only narrows this
        // result.
        if (daysLeft > 0) {
            if (!PromoCard.OFFER_IDS.contains(AppServices.getSubscriptions().getSubscriptionKey())) {
                binding.purchaseBanner.offerBanner.setVisibility(View.GONE);
            }
        }

        // An empty level hides the badge; otherwise the text is set and getPlanStyle picks the
        // colours, and an unrecognised label hides the badge as well.
        String planLabel = AppServices.getSubscriptions().getSubscriptionLevel();
        if (TextUtils.isEmpty(planLabel)) {
            binding.textviewAccountInfoPlanName.setVisibility(View.GONE);
        } else {
            binding.textviewAccountInfoPlanName.setText(planLabel);
            Pair<Drawable, Integer> drawableIntegerPair = null;
            if (planLabel != null)
                drawableIntegerPair = getPlanStyle(planLabel);
            if (drawableIntegerPair != null) {
                binding.textviewAccountInfoPlanName.setBackground(drawableIntegerPair.getFirst());
                binding.textviewAccountInfoPlanName.setTextColor(drawableIntegerPair.getSecond());
            } else
                binding.textviewAccountInfoPlanName.setVisibility(View.GONE);
        }

        binding.textviewAccountInfoBundleDisplayName.setText(AppServices.getSubscriptions().getSubscriptionName());

        // Expired or no days: a subscribed user sees the device quota message and loses the
        // banner, for example daysLeft 0 with isSubscribed true; anyone else sees the free-user
        // text.
        if (daysLeft <= 0) {
            if (AppServices.getSubscriptions().isSubscribed()) {
                binding.textviewAccountInfoBmsDaysLeft.setText(getString(R.string.device_quota_exceeded));
                binding.purchaseBanner.offerBanner.setVisibility(View.GONE);
            } else {
                binding.textviewAccountInfoBmsDaysLeft.setText(getString(R.string.RegistrationActivity_user_free));
            }
        } else {
            // Days remain but the user is not premium, so the upsell banner is hidden.
            if (!AppServices.getSubscriptions().isPremium()) {
                binding.purchaseBanner.offerBanner.setVisibility(View.GONE);
            }

            // Passing false asks the view model for the main subscription SKU, while the VPN
            // section passes true. A found SKU is used only when no custom subscription is active.
            // Its period picks monthly, yearly or generic active text, and a null period leaves
            // the previous text in place.
            String periodRaw = null;
            if (viewModel != null)
                periodRaw = viewModel.resolveSku(false);
            String subscriptionPeriod = null;
            if (!TextUtils.isEmpty(periodRaw) && !AppServices.getSubscriptions().isCustomSubscriptionActive()) {
                subscriptionPeriod = SkuLists.toPeriod(periodRaw);
                if (subscriptionPeriod != null) {
                    final String v = subscriptionPeriod;

                    if (TextUtils.equals(v, "P1M")) {
                        binding.textviewAccountInfoBmsDaysLeft.setText(R.string.monthly_subscription_active);
                    } else if (TextUtils.equals(v, "P1Y")) {
                        binding.textviewAccountInfoBmsDaysLeft.setText(R.string.yearly_subscription_active);
                    } else {
                        binding.textviewAccountInfoBmsDaysLeft.setText(R.string.active_subscription);
                    }
                }
            } else {
                // Without a store SKU, lifetime and recurrent plans show generic active text.
                // Other plans show a day count, with a singular string for exactly 1; for example,
                // daysLeft 5 is formatted into the plural string.
                String status = AppServices.getSubscriptions().getSubscriptionPlan();

                if (TextUtils.equals(status, "lifetime") || TextUtils.equals(status, "recurrent")) {
                    binding.textviewAccountInfoBmsDaysLeft.setText(R.string.active_subscription);
                } else if (daysLeft == 1) {
                    binding.textviewAccountInfoBmsDaysLeft.setText(getString(R.string.RegistrationActivity_user_premium_1_day));
                } else {
                    binding.textviewAccountInfoBmsDaysLeft
                            .setText(getString(R.string.RegistrationActivity_user_premium_x_days, daysLeft));
                }
            }
        }
    }

    /**
     * Called from asynchronous subscription callbacks and EventBus events, so it returns early
     * once the fragment is no longer attached to its host.
     */
    private void refreshAccountInfo() {
        if (!isAdded())
            return;
        bindSubscriptionStatus();
        bindVpnSubscription();
    }

    /**
     * Runs on every resume. The session fetch is asynchronous: success fills the email and shows
     * the name only when it is non-null, and a failure is only logged for server, HTTP and
     * missing-parameter errors. The lambda returns Unit.INSTANCE because the callback is a Kotlin
     * function returning Unit.
     */
    private void loadAccountInfo() {
        if (hasAccountVisible)
            Messenger2.INSTANCE
                    .fetchSession(it -> {
                        if (it instanceof CommandResult.Success) {
                            binding.accountInfoEmail.setText(((AccountInfo) ((CommandResult.Success<?, ?>) it).getValue()).getEmail());
                            final String name = ((AccountInfo) ((CommandResult.Success<?, ?>) it).getValue()).getName();
                            if (name != null)  {
                                binding.accountInfoName.setText(name);
                                binding.accountInfoName.setVisibility(View.VISIBLE);
                            } else
                                binding.accountInfoName.setVisibility(View.GONE);
                        } else if (it instanceof CommandResult.Failure) {
                            FeatureError error = ((CommandResult.Failure) it).getError();
                            if (error instanceof FeatureError.ServerError) {
                                BDUtils.logDebug(responseAction, "Server Error");
                            } else if (error instanceof FeatureError.HttpError) {
                                BDUtils.logDebug(responseAction, "Http error:" + error.getMessage());
                            } else if (error instanceof FeatureError.MissingParameterError) {
                                BDUtils.logDebug(responseAction, "Invalid config:" + error.getMessage());
                            }
                        }
                        return Unit.INSTANCE;
                    });
        // These steps run at once, without waiting for the session result.
        binding.accountInfoDeviceName.setText(LoginSession.getDeviceName());
        updateFeatureVisibility();
        refreshAccountInfo();
        // Stays false when no activity is attached; when enabled, the promo title is tagged and a
        // shown event is tracked on every resume.
        var isCentralPromoEnabled = false;
        if (getActivity() != null) {
            isCentralPromoEnabled = FeatureUtils.isCentralPromoEnabled(getActivity());
        }

        if (isCentralPromoEnabled) {
            // Set the tag for the big central promo view
            binding.centralPromoBannerBig.centralPromoTitle.setTag("account_info");
            // track shown event
            AnalyticsTracker.getInstance().trackEvent("central_banner", "account_info", "shown");
        }

        // The promo section and its separator are always toggled together.
        binding.centralPromoBannerBig.centralPromoSection.setVisibility(isCentralPromoEnabled ? View.VISIBLE : View.GONE);
        binding.centralPromoBannerBottomSeparator.setVisibility(isCentralPromoEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The uninstall title and its separator follow the settings flag together.
     */
    private void updateFeatureVisibility() {
        boolean isUninstallEnabled = AppServices.getSettings().isUninstallEnabled();
        binding.uninstallSeparator.setVisibility(isUninstallEnabled ? View.VISIBLE : View.GONE);
        binding.uninstallTitle.setVisibility(isUninstallEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The VPN section is dropped when the subscription section is disabled or when the VPN
     * subscription has the same name as the main one, so one product is not listed twice. For
     * example, two equal names hide all three views.
     */
    private void bindVpnSubscription() {
        if (!FeatureUtils.isSubscriptionSectionEnabled() ||
                TextUtils.equals(AppServices.getSubscriptions().getSubscriptionName(), AppServices.getVpnSubscription()
                        .getSubscriptionName())) {
            binding.textviewAccountInfoVpnSubscriptionTitle.setVisibility(View.GONE);
            binding.vpnSubscriptionDesc.setVisibility(View.GONE);
            binding.vpnSubscriptionSeparator.setVisibility(View.GONE);
            return;
        }

        binding.textviewAccountInfoVpnSubscriptionTitle.setText(AppServices.getVpnSubscription().getSubscriptionName());

        // The status must be non-null, because a switch on a null String throws
        // NullPointerException; an unmatched status leaves the description unchanged.
        String type = AppServices.getVpnSubscription().getSubscriptionStatus();
        switch (type) {
            case "NO_SUBSCRIPTION":
                binding.vpnSubscriptionDesc.setText(R.string.RegistrationActivity_user_free);
                break;
            case "BASIC":
                // A blocked basic VPN subscription gets its own description string.
                if(AppServices.getVpnSubscription().isBlocked()){
                    binding.vpnSubscriptionDesc.setText(R.string.vpn_subscription_basic_definition_soho);
                }
                else{
                    binding.vpnSubscriptionDesc.setText(R.string.vpn_subscription_basic_definition);
                }
                break;
            // Looks up the VPN SKU with resolveSku(true). Only P1M and P1Y periods set text here,
            // so another period keeps the old text. The fallback reads the main subscription's
            // plan and days left, not the VPN subscription's.
            case "PREMIUM": {
                String subscriptionPeriod = null;

                String periodRaw = null;
                if (viewModel != null)
                    periodRaw = viewModel.resolveSku(true);
                if (!TextUtils.isEmpty(periodRaw)) {
                    subscriptionPeriod = SkuLists.toPeriod(periodRaw);
                    if (subscriptionPeriod != null) {
                        final String v = subscriptionPeriod;
                        if (TextUtils.equals(v, "P1M")) {
                            binding.vpnSubscriptionDesc.setText(R.string.monthly_subscription_active);
                        } else if (TextUtils.equals(v, "P1Y")) {
                            binding.vpnSubscriptionDesc.setText(R.string.yearly_subscription_active);
                        }
                    }
                } else {
                    String status = AppServices.getSubscriptions().getSubscriptionPlan();
                    if (TextUtils.equals(status, "lifetime") || TextUtils.equals(status, "recurrent")) {
                        binding.vpnSubscriptionDesc.setText(R.string.active_subscription);
                    } else {
                        int daysLeft = AppServices.getSubscriptions().getDaysLeft();
                        if (daysLeft == 1) {
                            binding.vpnSubscriptionDesc.setText(getString(R.string.RegistrationActivity_user_premium_1_day));
                        } else {
                            binding.vpnSubscriptionDesc
                                    .setText(getString(R.string.RegistrationActivity_user_premium_x_days, daysLeft));
                        }
                    }
                }
            }
        }
    }

    /**
     * The analytics view event fires only on a fresh creation, so recreating the fragment after a
     * configuration change does not count it twice. The view model is scoped to this fragment and
     * kept by its ViewModelProvider. hasAccountVisible must be set here, before onCreateView reads
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHelper = new ModuleAccessGate(getChildFragmentManager());
        if (savedInstanceState == null)
            AnalyticsTracker.getInstance().trackEvent("account_info", "view", "menu");

        PurchaseCoordinator.start(requireContext(), "AccountInfoFragment");

        viewModel = new ViewModelProvider(this,
                new SubscriptionViewModelFactory(GoogleBillingRepository.INSTANCE))
                .get(SubscriptionViewModel.class);

        hasAccountVisible = getResources().getBoolean(R.bool.HAS_ACCOUNT_VISIBLE);
    }

    /**
     * Inflates from the fragment's own inflater without a parent. setupListeners and
     * loadProfileImage rely on the flags read in onCreate, and registerListener starts the
     * subscription request whose callback refreshes the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = ActivityAccountInfoBinding.inflate(getLayoutInflater());

        AdobeAnalytics.trackState("accountinfo", null);

        setupListeners();
        loadProfileImage();
        registerListener();
        return binding.getRoot();
    }

    /**
     * Reloads the session and rebinds every section each time the screen comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAccountInfo();
    }

    /**
     * Registering here and unregistering in onStop means onSubscriptionResponse only receives
     * events while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        setToolbar(R.string.title_activity_account_info, R.string.subtitle_activity_account_info,
                R.drawable.accountdetails_green);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps an exact plan label to a background drawable and a text colour. For example, "FAMILY
     * PLAN" gives the family background with apricot text, while "Family Plan" gives null and the
     * caller hides the badge.
     */
    private Pair<Drawable, Integer> getPlanStyle(String planLabel) {
        Pair<Drawable, Integer> planStyle;

        if (TextUtils.equals(planLabel, startPlanLabel))
            planStyle = new Pair<>(
                    ContextCompat.getDrawable(requireContext(), R.drawable.transparent_background_round_start_plan),
                    ContextCompat.getColor(requireContext(), R.color.chili));
        else if (TextUtils.equals(planLabel, personalPlanLabel))
            planStyle = new Pair<>(
                    ContextCompat.getDrawable(requireContext(),
                            R.drawable.transparent_background_round_personal_plan),
                    ContextCompat.getColor(requireContext(), R.color.mulberry)
            );
        else if (TextUtils.equals(planLabel, familyPlanLabel))
            planStyle = new Pair<>(
                    ContextCompat.getDrawable(requireContext(),
                            R.drawable.transparent_background_round_family_plan),
                    ContextCompat.getColor(requireContext(), R.color.apricot)
            );
        else if (TextUtils.equals(planLabel, ultimatePlanLabel))
            planStyle = new Pair<>(
                    ContextCompat.getDrawable(requireContext(),
                            R.drawable.transparent_background_round_ultimate_plan),
                    ContextCompat.getColor(requireContext(), R.color.obsidian)
            );
        else if (TextUtils.equals(planLabel, personalVpnPlanLabel))
            planStyle = new Pair<>(
                    ContextCompat.getDrawable(requireContext(),
                            R.drawable.transparent_background_round_personal_vpn_plan),
                    ContextCompat.getColor(requireContext(), R.color.cobalt)
            );
        else
            planStyle = null;

        return planStyle;
    }

    /**
     * Static factory holder, reached as AccountInfoFragment.Companion.
     */
    public static final Companion Companion = new Companion();

    /**
     * Hides the activation code row and its separator and shows the spacer in their place.
     */
    private void showLoggedOutState() {
        binding.addActivationCode.setVisibility(View.GONE);
        binding.extendLicenseSeparator.setVisibility(View.GONE);
        binding.spaceDividerSoho.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the profile image at the dimension size, centre-cropped and then circle-cropped, using
     * one drawable as both placeholder and error image. Glide.with(this) ties the request to the
     * fragment lifecycle.
     */
    private void loadProfileImage() {
        if (!hasAccountVisible)
            return;
        int size = (int) getResources().getDimension(R.dimen.size_profile_image);
        Glide.with(this)
                .load(LoginSession.getProfileImageUrl())
                .override(size)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.b)
                .error(R.drawable.b)
                .into(binding.accountInfoProfilePicture);
    }

    /**
     * Hides the account details when accounts are not shown, then routes five views to onClick.
     * Manage subscription is hidden only when billing reports no active subscription and no
     * purchased VPN SKU. The uninstall title fills the app_name_long placeholder through Phrase.
     */
    private void setupListeners() {
        if (!hasAccountVisible) {
            binding.accountDetailsContainer.setVisibility(View.GONE);
            binding.accountDetailsSeparator.setVisibility(View.GONE);
        }

        binding.addActivationCode.setOnClickListener(this);
        binding.purchaseBanner.offerBanner.setOnClickListener(this);
        binding.logoutBtn.setOnClickListener(this);
        binding.uninstallTitle.setOnClickListener(this);
        binding.manageSubscription.setOnClickListener(this);

        if (!GoogleBillingRepository.INSTANCE.hasActiveSubscription()
                && GoogleBillingRepository.INSTANCE.findPurchasedSku(SkuLists.vpnSkus) == null) {
            binding.manageSubscription.setVisibility(View.GONE);
            binding.manageSubscriptionSeparator.setVisibility(View.GONE);
        }

        CharSequence titleText = Phrase.from(requireActivity(),
                R.string.account_info_uninstall_section_title)
                .put("app_name_long", getString(R.string.app_name_long))
                .format();
        binding.uninstallTitle.setText(titleText);
    }

    private final void registerListener() {
        // Requests the main subscription; its callback may chain a VPN request before the screen
        // refreshes.
        AppServices.getSubscriptions().requestSubscription(true, ignored -> refreshIfAllowed(this, ignored));
    }

    /**
     * Does nothing if the gate has not been created; otherwise the gate receives true and -1 and
     * shows the dialog through the callback.
     */
    private void showConfirmation(int resMsg, int resTitle, int uninstallRequestCode,
            String confirmDialogTag) {
        if (fragmentHelper != null) {
            fragmentHelper.onResult(true,
                    () -> showConfirmDialog(resMsg, resTitle, uninstallRequestCode,
                            AccountInfoFragment.this, confirmDialogTag),
                    -1);
        }
    }

    @Override
    public String getScreenTitle() {
        return "ACCOUNT_INFO";
    }

    /**
     * Logout and uninstall share one confirmation path and differ only in strings, request code
     * (4321 or 1234) and dialog tag. Opening the store subscriptions page records analytics first,
     * and an ActivityNotFoundException, thrown when nothing can handle the intent, is caught and
     * ignored, so the click then does nothing.
     */
    @Override
    public void onClick(View view) {
        DialogFragment fragment;
        switch (view.getId()) {
            case R.id.addActivationCode:
                // Shown and tracked only when a fragment manager is available.
                fragment = LicenseKeyDialog.newInstance("feature_screen");
                if (getFragmentManager() != null) {
                    fragment.show(getFragmentManager(), "activate_license");
                    AdobeAnalytics.trackState("activationcode", null);
                }
                break;
            case R.id.logoutBtn:
                showConfirmation(R.string.account_info_logout_confirmation,
                        R.string.account_info_logout_confirmation_title, 4321,
                        "confirm_logout");
                break;
            case R.id.uninstallTitle:
                showConfirmation(R.string.account_info_uninstall_confirmation,
                        R.string.account_info_uninstall_confirmation_title,
                        1234,
                        "confirm_uninstall");
                break;
            case R.id.purchaseBanner:
                BmsUpsellDialog.show(view, "account_info");
                break;
            case R.id.manageSubscription:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions"));
                try {
                    AnalyticsTracker.getInstance().trackEvent("account_info", "manage_subscription", "feature_screen");
                    requireContext().startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                }
                break;
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Returns the fragment already registered under the ACCOUNT_INFO tag if present, so an
         * existing instance is reused instead of a duplicate being created.
         */
        public final ToolbarFragment getInstance(FragmentManager fragmentManager) {
            ToolbarFragment fragment = (ToolbarFragment) fragmentManager.findFragmentByTag("ACCOUNT_INFO");
            return fragment != null ? fragment : new AccountInfoFragment();
        }

    }

    /**
     * Delivered on the main thread; the payload is ignored and the whole screen is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionResponse(ResultHolder result) {
        refreshAccountInfo();
    }

    /**
     * Ignores the emitted offer data and rebinds from the current promo card.
     */
    private static void refreshPlanInfo(AccountInfoFragment this_, ZenvotoData it) {
        this_.bindPlanInfo();
    }

    /**
     * In VPN builds the refresh waits for a second request for the VPN subscription, so both
     * sections redraw once its data is back; otherwise it refreshes at once. The int result is not
     * used.
     */
    private static void refreshIfAllowed(AccountInfoFragment this_, int it) {
        if (AppConfig.hasVpn)
            AppServices.getVpnSubscription().requestSubscription(false, ignored -> refreshAfterSettings(this_, ignored));
        else
            this_.refreshAccountInfo();
    }

    /**
     * Final step of the VPN chain: redraws after the VPN subscription response.
     */
    private static void refreshAfterSettings(AccountInfoFragment this_, int it) {
        this_.refreshAccountInfo();
    }

    /**
     * Packs message, title, OK and cancel button strings and the request code into the dialog
     * arguments. The dialog is shown under the given tag only when the fragment still has a
     * fragment manager; otherwise nothing appears.
     */
    private static void showConfirmDialog(int resMsg, int resTitle, int confirmRequestCode,
            AccountInfoFragment fragment, String tag) {
        ConfirmDialogFragment pinFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("msg", resMsg);
        args.putInt("title", resTitle);
        args.putInt("positive_button", R.string.ok);
        args.putInt("negative_button", R.string.cancel);
        args.putInt("request", confirmRequestCode);
        pinFragment.setArguments(args);
        if (fragment.getFragmentManager() != null)
            pinFragment.show(fragment.getFragmentManager(), tag);
    }
}
