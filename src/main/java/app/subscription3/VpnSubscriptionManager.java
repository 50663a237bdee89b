/*
 * Exposes the VPN product's subscription for the fixed VPN app id. Name, id, days left, plan and
 * key are read on each call from the account subscription cache, and the status comes from the
 * shared subscription manager; nothing is cached here. subscribe() registers one status observer
 * and unsubscribe() removes that same instance. In between, status changes update the overlay
 * layer and, while the VPN is not yet configured, lead to a delayed check for BASIC users or to
 * marking the VPN configured for PREMIUM users. Requests, refreshes and checks are forwarded with
 * the VPN app id, and the context is held weakly, so string lookups yield null once it is gone.
 */
package app.subscription3;

import android.content.Context;
import android.text.TextUtils;

import app.account2.SubscriptionInfo;
import app.attrs.AppServices;
import androidx.core.util.Preconditions;

import app.subscription2.RedeemAction;
import app.subscription2.RedeemBehaviour;
import app.subscription2.SubscriptionRedeemerKt;
import app.vpn.OverlayFactory;

import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.scheduler.TaskScheduler;
import com.lantavia.security.AppConfig;
import com.chilisecurity.security.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VpnSubscriptionManager implements SubscriptionService {
    private final String responseAction;
    private final String vpnAppId;
    private final int refreshDays;
    /**
     * Held weakly so this manager does not keep the context alive; every use goes through get(),
     * which returns null after collection, and the string lookups then produce null.
     */
    private WeakReference<Context> appContext;
    /**
     * The one registered observer, or null when not subscribed; keeping this instance is what lets
     * unsubscribe() remove exactly the lambda that subscribe() added, since a freshly built lambda
     * would not match it.
     */
    private SubscriptionManager.OnStatusChangeListener subscriptionListener;

    public VpnSubscriptionManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.appContext = new WeakReference<>(Preconditions.checkNotNull(context));
        this.refreshDays = 30;
        String VPN_APP_ID = AppConfig.fullVpnAppId;
        Intrinsics.checkNotNullExpressionValue(VPN_APP_ID, "VPN_APP_ID");
        this.vpnAppId = VPN_APP_ID;
        this.responseAction = "SUBSCRIPTION_RESPONSE";
    }

    /**
     * Observer body for status changes. Status 2002 or 2003 first notifies the overlay layer of
     * the lost subscription and clears its state. Independently, while the VPN is not marked
     * configured, the current status picks the follow-up: BASIC schedules a delayed one-off task,
     * PREMIUM calls setVpnConfigured and notifies the overlay layer, and any other status does
     * nothing.
     */
    private static final void onSubscriptionChanged(VpnSubscriptionManager manager, int subscriptionStatus, String str) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        if (subscriptionStatus == 2002 || subscriptionStatus == 2003) {
            OverlayFactory.getInstance().onSubscriptionLost(manager.appContext.get());
            OverlayFactory.getInstance().clearSubscriptionState(manager.appContext.get());
        }
        if (!(AppServices.getSettings().isVpnConfigured())) {
            String subscriptionType = AppServices.getVpnSubscription().getSubscriptionStatus();
            if (Intrinsics.areEqual(subscriptionType, "BASIC")) {
                TaskScheduler sch = TaskScheduler.getInstance(manager.appContext.get());
                // TimeUnit.DAYS.toSeconds(4) gives a delay of 345600 seconds; scheduleOneOff is
                // called again on every BASIC status change while the VPN is unconfigured.
                sch.scheduleOneOff(0, "com.lantavia.security.ACTION_CHECK_VPN_ENABLED", null,
                        TimeUnit.DAYS.toSeconds(4), false);
            } else if (Intrinsics.areEqual(subscriptionType, "PREMIUM")) {
                AppServices.getSettings().setVpnConfigured();
                OverlayFactory.getInstance().onPremiumSubscription(manager.appContext.get());
            }
        }
    }

    /**
     * Chooses a display name in order: the cached bundle name if non-empty, the generic VPN label
     * when there is no subscription id, and otherwise the generic label unless the id starts with
     * "com.lantavia" (case-sensitive). Those ids get the basic or premium bundle label chosen by
     * getSubscriptionStatus(), or the generic label for any other status. For example, id
     * "com.lantavia.x" with level "premium" yields the premium bundle label. Every label branch
     * yields null once the context has been collected.
     */
    public String getSubscriptionName() {
        SubscriptionInfo subscriptionInfo = app.account2.SubscriptionManager.instance.getSubscriptionInfo(this.vpnAppId);
        String bundleName = subscriptionInfo != null ? subscriptionInfo.getBundleName() : null;
        if (!TextUtils.isEmpty(bundleName)) {
            return bundleName;
        } else {
            String text = null;
            if (TextUtils.isEmpty(getSubscriptionId())) {
                Context context = this.appContext.get();
                return context != null ? context.getString(R.string.vpn_subscription) : text;
            }
            String subscriptionId = getSubscriptionId();
            Boolean isOwnProduct = subscriptionId != null
                    ? StringsKt.startsWith(subscriptionId, "com.lantavia", false)
                    : null;
            Intrinsics.checkNotNull(isOwnProduct);
            if (!isOwnProduct) {
                Context context2 = this.appContext.get();
                if (context2 != null) {
                    text = context2.getString(R.string.vpn_subscription);
                }
            } else {
                String subscriptionType = getSubscriptionStatus();
                if (Intrinsics.areEqual(subscriptionType, "BASIC")) {
                    Context context3 = this.appContext.get();
                    if (context3 != null) {
                        text = context3.getString(R.string.bundle_basic_vpn);
                    }
                } else if (Intrinsics.areEqual(subscriptionType, "PREMIUM")) {
                    Context context4 = this.appContext.get();
                    if (context4 != null) {
                        text = context4.getString(R.string.bundle_premium_vpn);
                    }
                } else {
                    Context context5 = this.appContext.get();
                    if (context5 != null) {
                        text = context5.getString(R.string.vpn_subscription);
                    }
                }
            }
            return text;
        }
    }

    public String getSubscriptionId() {
        SubscriptionInfo subscriptionInfo = app.account2.SubscriptionManager.instance.getSubscriptionInfo(this.vpnAppId);
        if (subscriptionInfo != null) {
            return subscriptionInfo.getBundleId();
        }
        return null;
    }

    /**
     * Integer.MIN_VALUE marks "no cached subscription info" so it stays distinct from 0 or
     * negative day counts.
     */
    public int getDaysLeft() {
        SubscriptionInfo subscriptionInfo = app.account2.SubscriptionManager.instance.getSubscriptionInfo(this.vpnAppId);
        return subscriptionInfo != null ? subscriptionInfo.getDaysLeft() : Integer.MIN_VALUE;
    }

    public String getSubscriptionPlan() {
        SubscriptionInfo subscriptionInfo = app.account2.SubscriptionManager.instance.getSubscriptionInfo(this.vpnAppId);
        return subscriptionInfo != null ? subscriptionInfo.getLifecycle() : null;
    }

    /**
     * Reads the level from the shared manager rather than the account cache. Null or empty gives
     * "NO_SUBSCRIPTION". Otherwise it is upper-cased with Locale.ENGLISH, so "basic" becomes
     * "BASIC" whatever the device locale, which the "BASIC" and "PREMIUM" comparisons in this
     * class rely on.
     */
    public String getSubscriptionStatus() {
        Object licenseKey;
        SubscriptionManager subscriptionManager = AppServices.getSubscriptionManager();
        String appId = AppConfig.fullVpnAppId;
        String string2 = subscriptionManager.getLevel(appId);
        if (TextUtils.isEmpty(string2)) {
            licenseKey = "NO_SUBSCRIPTION";
        } else {
            String t = string2;
            Intrinsics.checkNotNull(t);
            Locale locale = Locale.ENGLISH;
            Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
            String upperCase = t.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(locale)");
            licenseKey = upperCase;
        }
        return (String) licenseKey;
    }

    public boolean isPolicyAllowed() {
        return LicensePolicy.isAllowed(this);
    }

    /**
     * Delegates to isSohoProduct for the VPN app id and returns that answer as the blocked flag.
     */
    public boolean isBlocked() {
        SubscriptionManager subscriptionManager = AppServices.getSubscriptionManager();
        String appId = AppConfig.fullVpnAppId;
        return (subscriptionManager.isSohoProduct(appId));
    }

    /**
     * A second call while subscribed does nothing, so the observer is never added twice. The
     * lambda captures this manager, so the shared manager keeps it reachable until unsubscribe().
     */
    public final void subscribe() {
        if (subscriptionListener == null) {
            SubscriptionManager subscriptionManager = AppServices.getSubscriptionManager();
            String appId = AppConfig.fullVpnAppId;
            SubscriptionManager.OnStatusChangeListener observer =
                    (status, message) -> onSubscriptionChanged(this, status, message);
            subscriptionListener = observer;
            subscriptionManager.addObserver(appId, observer);
        }
    }

    /**
     * Does nothing when not subscribed; clearing the field afterwards lets a later subscribe()
     * register again.
     */
    public final void unsubscribe() {
        if (subscriptionListener != null) {
            SubscriptionManager subscriptionManager = AppServices.getSubscriptionManager();
            String appId = AppConfig.fullVpnAppId;
            subscriptionManager.removeObserver(appId, subscriptionListener);
            subscriptionListener = null;
        }
    }

    // Gives the result callback access to the log tag.
    public static final String getResponseAction(VpnSubscriptionManager manager) {
        return manager.responseAction;
    }

    /**
     * Same as requestSubscriptionStatus with a null string argument.
     */
    public void requestSubscription(boolean z, SubscriptionManager.ResultCallback resultCallback) {
        requestSubscriptionStatus(z, (String) null, resultCallback);
    }

    /**
     * The account-layer helper receives a SubscriptionCallback built from the caller's callback
     * and this manager, not the caller's callback itself.
     */
    public final void requestSubscriptionStatus(boolean z, String str, SubscriptionManager.ResultCallback callback) {
        app.account2.SubscriptionManager subscriptionHelper = app.account2.SubscriptionManager.instance;
        String VPN_APP_ID = AppConfig.fullVpnAppId;
        Intrinsics.checkNotNullExpressionValue(VPN_APP_ID, "VPN_APP_ID");
        subscriptionHelper.subscribe(z, VPN_APP_ID, new SubscriptionCallback(callback, this), str);
    }

    // The rest of SubscriptionService, for the VPN app id as the main manager has it for its own.

    public void refreshSubscription(String code, SubscriptionManager.ResultCallback resultCallback) {
        // A null code returns without ever calling the callback. Otherwise the license check runs
        // for the VPN app id, with the prompt behaviour when the dry-run flag is set and the
        // initial redeem action when it is not.
        if (code != null) {
            SubscriptionRedeemerKt.checkLicense(code, resultCallback, vpnAppId,
                    AppConfig.dryRunStatus ? RedeemBehaviour.Prompt.INSTANCE : RedeemAction.Initial.INSTANCE);
        }
    }

    public void checkSubscription(String serviceId, SubscriptionManager.ResultCallback listener) {
        // Asynchronous check through the shared manager for the given service id, aimed at the VPN
        // app id; the outcome arrives on the listener.
        AppServices.getSubscriptionManager().checkAsyncFrom(false, serviceId, listener, vpnAppId);
    }

    public String getSubscriptionKey() {
        SubscriptionInfo subscriptionInfo = app.account2.SubscriptionManager.instance.getSubscriptionInfo(this.vpnAppId);
        // The commercial id from the account cache, or null when there is no cached info.
        return subscriptionInfo != null ? subscriptionInfo.getCommercialId() : null;
    }

    /**
     * The "level" here is the cached plan name, unlike getSubscriptionStatus(), which reads the
     * level from the shared manager.
     */
    public String getSubscriptionLevel() {
        SubscriptionInfo subscriptionInfo = app.account2.SubscriptionManager.instance.getSubscriptionInfo(this.vpnAppId);
        return subscriptionInfo != null ? subscriptionInfo.getPlanName() : null;
    }
}
