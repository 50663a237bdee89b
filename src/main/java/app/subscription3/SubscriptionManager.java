/*
 * Answers license and subscription questions for this app's id, AppConfig.fullConnectAppId. It
 * reads the cached SubscriptionInfo from app.account2.SubscriptionManager and asks the
 * subscription manager from AppServices, and it starts checks, redeems and subscribe requests on
 * them. Subscribe results come back through SubscriptionCallback, which logs under this object's
 * tag. ensureListener registers one status observer that posts each code on EventBus, sets the
 * third-party license flag, and starts or stops the keep-alive service; removeListener undoes the
 * registration. The Context is held weakly, so string lookups return null once it has been
 * collected.
 */
package app.subscription3;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import app.account2.SubscriptionInfo;
import app.analytics.CustomDimensions;
import app.attrs.AppServices;
import app.notifications2.MspExpiryNotifier;
import app.subscription2.RedeemAction;
import app.subscription2.RedeemBehaviour;
import app.subscription2.SubscriptionRedeemerKt;
import app.util.ContextUtils;
import app.viewmodel2.ResultHolder;

import billing.GoogleBillingRepository;

import com.bd.android.connect.login.ConnectAccountUtils;
import com.bd.android.connect.login.LoginSession;
import com.bd.android.connect.subscriptions.SubscriptionManager.ResultCallback;
import com.bd.android.connect.subscriptions.SubscriptionManager.OnStatusChangeListener;
import com.bd.android.shared.ServiceController;
import com.lantavia.security.AppConfig;
import com.lantavia.security.KeepAliveAppService;
import com.lantavia.security.KeepAliveStartingWorker;
import com.chilisecurity.security.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class SubscriptionManager implements SubscriptionService {
    /**
     * Held weakly so this object does not keep the Context alive; every use has to cope with a
     * cleared reference.
     */
    private WeakReference<Context> contextRef;
    private final String tag;
    private final String trialValue;
    /**
     * The one observer registered by ensureListener; null means none is registered, and both
     * ensureListener and removeListener rely on that.
     */
    private OnStatusChangeListener listener;


    public SubscriptionManager(Context context) {
        contextRef = new WeakReference<>(ContextUtils.wrap(context));
        tag = SubscriptionManager.this.getClass().getSimpleName();
        // Compared with getSubscriptionStatus in isTrialSubscription; the comparison is
        // case-sensitive.
        trialValue = "trial";
    }

    /**
     * Decides from the billing state, the renewal flag, the plan lifecycle and the license expiry.
     */
    private boolean isRenewalDue() {
        // Null when the manager has no auto-renew value for this app; the plan lifecycle and the
        // expiry then decide.
        Boolean renewalFlag = AppServices.getSubscriptionManager().isAutoRenew(AppConfig.fullConnectAppId);
        boolean isRecurrent = Intrinsics.areEqual("recurrent", getSubscriptionPlan());
        // getEndDate gives seconds; the value is converted to milliseconds for the DateTime
        // comparison.
        long expiry = TimeUnit.SECONDS.toMillis(AppServices.getSubscriptionManager().getEndDate(AppConfig.fullConnectAppId));

        // True when billing has an active subscription. Otherwise, with a known flag, it is true
        // when auto-renew is off. With no flag, it is true when the plan is not recurrent or
        // expires within five days. For example, a recurrent plan with no flag that expires in 3
        // days gives true, because now plus 5 days is after the expiry.
        return (GoogleBillingRepository.INSTANCE.hasActiveSubscription())
                || (renewalFlag != null ? !renewalFlag : !isRecurrent || DateTime.now().plusDays(5).isAfter(expiry));
    }

    public final void addListener(String str, ResultCallback listener) {
        // Starts an async check with the first flag set to true; checkSubscription makes the same
        // call with false. Nothing is stored in the listener field.
        AppServices.getSubscriptionManager().checkAsyncFrom(true, str, listener, AppConfig.fullConnectAppId);
    }

    /**
     * Unregisters the subscription observer, if one is registered
     */
    public final void removeListener() {
        if (listener != null) {
            // Clearing the field lets a later ensureListener register a fresh observer.
            AppServices.getSubscriptionManager().removeObserver(AppConfig.fullConnectAppId, listener);
            listener = null;
        }
    }

    public final boolean isSharedPlan() {
        // Applies only when the license is valid, isSubscribed is false and the product is not
        // blocked; in that case two bundle ids count as a shared plan.
        if (!isLicenseInvalid() && !isSubscribed() && !isBlocked()) {
            String bundleId = getSubscriptionId();
            if (Intrinsics.areEqual("com.lantavia.fp", bundleId) || Intrinsics.areEqual("com.lantavia.tsmd", bundleId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a default string for the subscription based on the bundleId
     *
     * @return - default string based on subscription
     */
    @Override  // app.subscription3.SubscriptionService
    public String getSubscriptionName() {
        // The cached info is looked up fresh on every call; this object stores none of it.
        app.account2.SubscriptionManager helper = app.account2.SubscriptionManager.instance;
        String appId = AppConfig.fullConnectAppId;

        // A non-empty bundle name from the cached subscription takes precedence over the local
        // string table.
        SubscriptionInfo subscription = helper.getSubscriptionInfo(appId);
        String name = subscription != null ? subscription.getBundleName() : null;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        // With no bundle id the generic subscription string is returned; an unknown id gets the
        // same string after the switch.
        if (TextUtils.isEmpty(getSubscriptionId())) {
            Context context = contextRef.get();
            return context != null ? context.getString(R.string.mobile_security_subscription) : null;
        } else {
            String subscriptionId = getSubscriptionId();
            if (subscriptionId != null) {
                // Each known bundle id maps to its own string resource, and every case returns
                // null once the Context has been collected.
                switch (subscriptionId) {
                    case "com.lantavia.fp.av":
                        Context context2 = contextRef.get();
                        String string = context2 != null ? context2.getString (R.string.bundle_com_lantavia_fp_av) : null;
                        return string;
                    case "com.lantavia.fp.is":
                        Context context3 = contextRef.get();
                        String string2 = context3 != null ? context3.getString (R.string.bundle_com_lantavia_fp_is) : null;
                        return string2;
                    case "com.lantavia.fp.parental":
                        Context context4 = contextRef.get();
                        String string3 = context4 != null ? context4.getString (R.string.bundle_com_lantavia_fp_parental) : null;
                        return string3;
                    case "com.lantavia.personal_plan":
                        Context context5 = contextRef.get();
                        String string4 = context5 != null ? context5.getString (R.string.bundle_com_lantavia_personal_plan) : null;
                        return string4;
                    case "com.lantavia.personal_vpn_plan":
                        Context context6 = contextRef.get();
                        String string5 = context6 != null ? context6.getString (R.string.bundle_com_lantavia_personal_vpn_plan) : null;
                        return string5;
                    case "com.lantavia.parentalsecurity":
                        Context context7 = contextRef.get();
                        String string6 = context7 != null ? context7.getString (R.string.bundle_com_lantavia_parentalsecurity) : null;
                        return string6;
                    case "com.lantavia.premiumsecurity":
                        Context context8 = contextRef.get();
                        String string7 = context8 != null ? context8.getString (R.string.bundle_com_lantavia_premiumsecurity) : null;
                        return string7;
                    case "com.lantavia.bms":
                        Context context9 = contextRef.get();
                        String string8 = context9 != null ? context9.getString (R.string.bundle_com_lantavia_bms) : null;
                        return string8;
                    case "com.lantavia.boxse_tsmd":
                        Context context10 = contextRef.get();
                        String string9 = context10 != null ? context10.getString (R.string.bundle_com_lantavia_boxse_tsmd) : null;
                        return string9;
                    case "com.lantavia.box_tsmd":
                        Context context11 = contextRef.get();
                        String string10 = context11 != null ? context11.getString (R.string.bundle_com_lantavia_box_tsmd) : null;
                        return string10;
                    case "com.lantavia.tsmdvpn":
                        Context context12 = contextRef.get();
                        String string11 = context12 != null ? context12.getString (R.string.bundle_com_lantavia_tsmdvpn) : null;
                        return string11;
                    case "com.lantavia.family_plan":
                        Context context13 = contextRef.get();
                        String string12 = context13 != null ? context13.getString (R.string.bundle_com_lantavia_family_plan) : null;
                        return string12;
                    case "com.lantavia.ultimate_plan":
                        Context context14 = contextRef.get();
                        String string13 = context14 != null ? context14.getString (R.string.bundle_com_lantavia_ultimate_plan) : null;
                        return string13;
                    case "com.lantavia.fp":
                        Context context15 = contextRef.get();
                        String string14 = context15 != null ? context15.getString (R.string.bundle_com_lantavia_fp) : null;
                        return string14;
                    case "com.lantavia.soho":
                        Context context16 = contextRef.get();
                        String string15 = context16 != null ? context16.getString (R.string.bundle_com_lantavia_soho) : null;
                        return string15;
                    case "com.lantavia.ismd":
                        Context context17 = contextRef.get();
                        String string16 = context17 != null ? context17.getString (R.string.bundle_com_lantavia_ismd) : null;
                        return string16;
                    case "com.lantavia.tsmd":
                        Context context18 = contextRef.get();
                        String string17 = context18 != null ? context18.getString (R.string.bundle_com_lantavia_tsmd) : null;
                        return string17;
                }
            }
            Context context19 = contextRef.get();
            return context19 != null ? context19.getString (R.string.mobile_security_subscription) : null;
        }
    }

    /**
     * Get the current bundle id
     */
    @Override  // app.subscription3.SubscriptionService
    public String getSubscriptionId() {
        app.account2.SubscriptionManager helper = app.account2.SubscriptionManager.instance;
        String appId = AppConfig.fullConnectAppId;

        SubscriptionInfo subscription = helper.getSubscriptionInfo(appId);
        String id = subscription != null ? subscription.getBundleId ( ) : null;
        if (AppConfig.hasAnalytics) {
            // With analytics enabled, every call records the bundle id (or the literal "null") as
            // an analytics dimension, including the calls made from getSubscriptionName,
            // isSharedPlan and isPremium.
            CustomDimensions.getInstance(contextRef.get()).setBundleId( id == null ? "null" : id);
        }
        return id;
    }

    /**
     * Returns the remaining number of days for the current subscription
     *
     * @return - the remaining number of days, or a negative number of no subscription available
     */
    @Override
    public int getDaysLeft() {
        app.account2.SubscriptionManager helper = app.account2.SubscriptionManager.instance;
        String appId = AppConfig.fullConnectAppId;

        SubscriptionInfo subscription = helper.getSubscriptionInfo(appId);
        if (subscription != null) {
            int daysLeft = subscription.getDaysLeft();
            // Integer.MIN_VALUE marks an unknown count and is kept out of analytics, but it is
            // still returned.
            if (daysLeft != Integer.MIN_VALUE && AppConfig.hasAnalytics) {
                CustomDimensions.getInstance(contextRef.get()).setDaysLeft(subscription.getDaysLeft());
            }
            return subscription.getDaysLeft();
        }
        // With no subscription the result is Integer.MIN_VALUE, which getLicenseState counts as
        // expired because it is at most 0.
        return Integer.MIN_VALUE;
    }

    /**
     * Gets the subscription status
     *
     * @return - subscription status
     */
    @Override
    public String getSubscriptionStatus() {
        app.account2.SubscriptionManager helper = app.account2.SubscriptionManager.instance;
        String appId = AppConfig.fullConnectAppId;

        SubscriptionInfo subscription = helper.getSubscriptionInfo(appId);
        String type = subscription != null ? subscription.getType() : null;
        // A missing subscription or type is reported as "NO_SUBSCRIPTION", so this never returns
        // null; an empty type is passed through as it is.
        return type != null ? type : "NO_SUBSCRIPTION";
    }

    /**
     * Verifies if there is a trial subscription
     *
     * @return - true if there is a trial subscription false if not
     */
    public final boolean isTrialSubscription() {
        if (AppConfig.hasAnalytics) {
            CustomDimensions.getInstance(contextRef.get()).setType(getSubscriptionStatus());
        }
        // The status is fetched twice, once for analytics and once for the comparison.
        return Intrinsics.areEqual(getSubscriptionStatus(), trialValue);
    }

    /**
     * False when blocked or restricted; true when the license is invalid; otherwise, for the
     * standalone bundle (or when none is configured), the result of the renewal check.
     */
    public final boolean isPremium() {
        if (isBlocked() || isRestricted()) {
            return false;
        }
        if (isLicenseInvalid()) {
            return true;
        }
        // If no standalone bundle name is configured, every subscription is treated as standalone
        // and the renewal check decides.
        if (TextUtils.isEmpty(AppConfig.bundleNameStandalone) || Intrinsics.areEqual(getSubscriptionId(), AppConfig.bundleNameStandalone)) {
            return isRenewalDue();
        }
        return false;
    }

    /**
     * Checks the license for the given id
     */
    @Override  // app.subscription3.SubscriptionService
    public void refreshSubscription(String str, ResultCallback resultCallback) {
        if (str != null) {
            // A null id does nothing, and the callback is not called. With dryRunStatus set, the
            // redeem runs with the Prompt behaviour; otherwise it uses the Initial action.
            SubscriptionRedeemerKt.checkLicense(str, resultCallback, AppConfig.fullConnectAppId, AppConfig.dryRunStatus ? RedeemBehaviour.Prompt.INSTANCE : RedeemAction.Initial.INSTANCE);
        }
    }

    /**
     * Registers the subscription observer once
     */
    public final void ensureListener() {
        // Repeated calls keep the first observer, so this object never registers duplicates.
        if (listener == null) {
            listener =
                    new OnStatusChangeListener() {
                        @Override
                        public void onStatusChanged(int i, String str) {
                            // a managed (MSP) subscription that ran out gets its notice
                            MspExpiryNotifier.checkMspExpiry(getContextRef().get());
                            // Every status is posted before the code-specific handling, so
                            // subscribers also see failure codes.
                            EventBus.getDefault().post(new ResultHolder(i));
                            if (i != 2000) {
                                // Codes 2002 and 2003 switch the third-party license off and, on
                                // API 26 and above, stop the keep-alive service; other codes
                                // besides 2000 do nothing more.
                                if (i == 2002 || i == 2003) {
                                    ServiceController.getInstance().setThirdPartyLicense(false);
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        SubscriptionManager mgr = SubscriptionManager.this;
                                        Context context = mgr.getContextRef().get();
                                        if (context != null) {
                                            context.stopService(new Intent(mgr.getContextRef().get(), KeepAliveAppService.class));
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            ServiceController.getInstance().setThirdPartyLicense(true);
                            // With VPN support, a 2000 status while the subscription settings
                            // still show no subscription triggers a forced subscription request
                            // with no callback.
                            if (AppConfig.hasVpn && TextUtils.equals("NO_SUBSCRIPTION", AppServices.getSubscriptionSettings().getSubscriptionStatus())) {
                                AppServices.getSubscriptionSettings().requestSubscription(true, null);
                            }
                            if (Build.VERSION.SDK_INT >= 26) {
                                KeepAliveStartingWorker.Helper helper = KeepAliveStartingWorker.helper;
                                Context context2 = getContextRef().get();
                                // checkNotNull throws if the Context has been collected, whereas
                                // the stop branch above just skips.
                                Intrinsics.checkNotNull(context2);
                                // The tag check prevents a second keep-alive start from being
                                // queued while one is already scheduled.
                                if (!helper.isScheduled(context2, "keep_alive_app_starting_worker_tag")) {
                                    Data build = new Data.Builder().putString("service_name_field", KeepAliveAppService.class.getSimpleName ( )).build();
                                    // The work is expedited when quota allows; otherwise
                                    // WorkManager runs it as ordinary work rather than dropping
                                    // it.
                                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(KeepAliveStartingWorker.class)
                                            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                            .setInputData(build).addTag("keep_alive_app_starting_worker_tag").build();
                                    Context context3 = getContextRef().get();
                                    Intrinsics.checkNotNull(context3);
                                    WorkManager.getInstance(context3).enqueue(request);
                                }
                            }
                        }
                    };

            AppServices.getSubscriptionManager().addObserver(
                    AppConfig.fullConnectAppId, listener);
        }
    }

    private WeakReference<Context> getContextRef() {
        return contextRef;
    }

    final String getTag() {
        return tag;
    }

    private LicenseState getLicenseState() {
        // getDaysLeft returns Integer.MIN_VALUE when there is no subscription, and any value of 0
        // or less counts as expired.
        int daysLeft = getDaysLeft();
        return daysLeft <= 0 ? LicenseState.BD_LICENSE_EXPIRED : LicenseState.BD_LICENSE_PREMIUM;
    }

    @Override  // app.subscription3.SubscriptionService
    public void checkSubscription(String connectUserId, ResultCallback listener) {
        AppServices.getSubscriptionManager().checkAsyncFrom(false, connectUserId, listener, AppConfig.fullConnectAppId);
    }

    @Override  // app.subscription3.SubscriptionService
    public boolean isLoggedIn() {
        // Requires a login session that is both ready and active.
        return LoginSession.isReady() && LoginSession.isActive();
    }

    @Override  // app.subscription3.SubscriptionService
    public void requestSubscription(boolean z, ResultCallback resultCallback) {
        requestSubscriptionWithId(z, null, resultCallback);
    }

    public final void requestSubscriptionWithId(boolean z, String id, ResultCallback resultCallback) {
        app.account2.SubscriptionManager helper = app.account2.SubscriptionManager.instance;
        String appId = AppConfig.fullConnectAppId;
        // The id may be null, as requestSubscription passes it; the result goes through
        // SubscriptionCallback, which turns it into code 2000, 2001 or 2002 for the caller.
        helper.subscribe(z, appId, new SubscriptionCallback(resultCallback, this), id);
    }

    @Override  // app.subscription3.SubscriptionService
    public String getSubscriptionKey() {
        app.account2.SubscriptionManager helper = app.account2.SubscriptionManager.instance;
        String appId = AppConfig.fullConnectAppId;

        SubscriptionInfo subscription = helper.getSubscriptionInfo(appId);
        // Null when no subscription is cached for this app id.
        return subscription != null ? subscription.getCommercialId() : null;
    }

    @Override  // app.subscription3.SubscriptionService
    public String getSubscriptionPlan() {
        app.account2.SubscriptionManager helper = app.account2.SubscriptionManager.instance;
        String appId = AppConfig.fullConnectAppId;

        SubscriptionInfo subscription = helper.getSubscriptionInfo(appId);
        return subscription != null ? subscription.getLifecycle() : null;
    }

    @Override
    public String getSubscriptionLevel() {
        app.account2.SubscriptionManager helper = app.account2.SubscriptionManager.instance;
        String appId = AppConfig.fullConnectAppId;

        SubscriptionInfo subscription = helper.getSubscriptionInfo(appId);
        return subscription != null ? subscription.getPlanName() : null;
    }

    public final boolean isSubscribed() {
        // Returns the manager's isNoSlots answer for this app id unchanged.
        return AppServices.getSubscriptionManager().isNoSlots(AppConfig.fullConnectAppId);
    }

    public final boolean isLicenseInvalid() {
        // An empty status counts as invalid; with "NO_SUBSCRIPTION" or any other status, validity
        // depends on days left.
        return TextUtils.isEmpty(getSubscriptionStatus()) || getLicenseState() == LicenseState.BD_LICENSE_EXPIRED;
    }

    @Override  // app.subscription3.SubscriptionService
    public boolean isRestricted() {
        return LicensePolicy.isRestricted(this);
    }

    @Override  // app.subscription3.SubscriptionService
    public boolean isPolicyAllowed() {
        return LicensePolicy.isAllowed(this);
    }

    @Override  // app.subscription3.SubscriptionService
    public boolean canShowFeature(int i) {
        // The feature permission is consulted only when logged in.
        return isLoggedIn() && ServiceController.getInstance().isPermitted(i);
    }

    public final boolean isCustomSubscriptionActive() {
        // True for a valid license on a bundle other than the standalone one; an invalid license
        // never counts as custom.
        return !isLicenseInvalid() ?
                !Intrinsics.areEqual(getSubscriptionId(), AppConfig.bundleNameStandalone) : false;
    }

    @Override  // app.subscription3.SubscriptionService
    public boolean isBlocked() {
        // Blocked is the manager's isSohoProduct answer for this app id.
        return AppServices.getSubscriptionManager().isSohoProduct(AppConfig.fullConnectAppId);
    }

    // The account and plan a purchase's analytics name.

    /** The signed-in account's id at the cloud, or null when signed out. */
    public final String getAccountId() {
        return ConnectAccountUtils.getExtId();
    }

    /** The subscription's format version (4: enterprise). */
    public final int getSubscriptionType() {
        return AppServices.getSubscriptionManager().getSubsVersion(AppConfig.fullConnectAppId);
    }

    /**
     * Subscription license state.
     */
    public enum LicenseState {
        /**
         * getLicenseState never produces this value; it returns only the other two.
         */
        LICENSE_UNKNOWN,
        BD_LICENSE_EXPIRED,
        BD_LICENSE_PREMIUM
    }
}
