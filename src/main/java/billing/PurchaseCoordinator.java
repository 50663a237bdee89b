/*
 * Coordinates Google Play purchases. start creates the singleton and asks the billing repository
 * to bring purchases up to date. startPurchase records the user's trial and subscription details,
 * then launches the purchase flow, and the repository reports back through onPurchaseFinished.
 * That callback sends the outcome to analytics, arranges a forced subscription refresh after a
 * successful purchase, and posts a PurchaseResponse. The refresh result later arrives at
 * onCheckResult, which posts a ResultHolder. The four fields pass data from startPurchase to
 * onPurchaseFinished, so startPurchase must run first for analytics to carry current values.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;
import com.lantavia.security.BDApplication;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.cards.upsell.UpsellCard;

import app.analytics2.FieldValuesKt;
import app.attrs.AppServices;
import app.viewmodel2.PurchaseResponse;
import app.viewmodel2.ResultHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton linking the billing repository to analytics and subscription refresh.
 * Outcomes are posted on the default EventBus as PurchaseResponse or ResultHolder.
 */
public class PurchaseCoordinator implements SubscriptionManager.ResultCallback, PurchaseListener {

    /**
     * Stays null until start runs with Google checkout enabled, and getInstance returns it
     * unchanged, so callers can get null.
     */
    private static PurchaseCoordinator instance;
    private String userHash;
    private String accountId;
    private int subscriptionType;
    private boolean trialEligible;

    private PurchaseCoordinator() {
    }

    /**
     * Returns at once when AppConfig.hasGCheckout is false, leaving the instance unset.
     */
    public static void start(Context ctx, String source) {
        if (!AppConfig.hasGCheckout) {
            return;
        }
        ensureInstance();
        GoogleBillingRepository.INSTANCE.ensurePurchasesAreUpToDate(ctx, source);
    }

    private static void ensureInstance() {
        if (instance == null) {
            instance = new PurchaseCoordinator();
        }
    }

    /**
     * Releases only the repository; the singleton stays in place and its fields keep their values.
     */
    public static void dispose() {
        GoogleBillingRepository.INSTANCE.dispose();
    }

    public static PurchaseCoordinator getInstance() {
        return instance;
    }

    public boolean isBillingReady() {
        return GoogleBillingRepository.INSTANCE.isSubscriptionSupported();
    }

    public void querySkus(List<String> skus, SkuQueryListener callback) {
        GoogleBillingRepository.INSTANCE.querySkuDetails(skus, callback);
    }

    // Analytics label for a billing response code
    private static String describeResult(int i) {
        // Codes outside -3..8 fall back to their decimal text, so 12 yields "12".
        switch (i) {
            case -3:
                return "service_timeout";
            case -2:
                return "feature_not_supported";
            case -1:
                return "service_disconnected";
            case 0:
                return "ok";
            case 1:
                return "user_canceled";
            case 2:
                return "service_unavailable";
            case 3:
                return "billing_unavailable";
            case 4:
                return "item_unavailable";
            case 5:
                return "developer_error";
            case 6:
                return "error";
            case 7:
                return "item_already_owned";
            case 8:
                return "item_not_owned";
            default:
                return i + "";
        }
    }

    /**
     * rc is unused. The refresh is forced (true) and reports back through onCheckResult.
     */
    private void refreshPurchases(String serviceId, int rc) {
        AppServices.getSubscriptions().requestSubscriptionWithId(true, serviceId, this);
    }

    @Override
    public void onPurchaseFinished(String source, String serviceId, int code, Purchase purchase, String sku) {
        BDUtils.logVerbose("PurchaseCoordinatorBilling", "onPurchaseFinished");

        // Starts at 1. Only a success code with a non-null purchase sets it to 0, so code 0 with
        // no purchase posts PurchaseResponse(1, "ok").
        int purchaseResult = 1;
        PurchaseResponse purchaseResponse;
        String response = describeResult(code);
        // With a purchase, only its first SKU is used; without one, the SKU passed in is used.
        String sku2 = purchase != null ? purchase.getSkus().get(0) : sku;

        if (code != 0) {
            // On failure the source label defaults to bms_renew. It becomes av_free_bms_migration
            // when the upsell card reports that migration, otherwise bms_trial when startPurchase
            // found the user trial eligible. A SKU in neither list is not tracked; code 1 on a VPN
            // SKU sends purchase_user_canceled with hardcoded_vpn.
            String source3 = "bms_renew";
            if (SkuLists.subscriptionSkus.contains(sku2)) {
                if (UpsellCard.INSTANCE.isAvFreeMigration()) {
                    source3 = "av_free_bms_migration";
                } else {
                    if (trialEligible) {
                        source3 = "bms_trial";
                    }
                }
                AnalyticsTracker.getInstance().trackPurchase("purchase_" + response, source3, source, null, sku2, userHash, accountId, subscriptionType);
            }
            if (SkuLists.vpnSkus.contains(sku2)) {
                AnalyticsTracker.getInstance().trackEvent("purchase_" + response, "hardcoded_vpn", source, null, sku2);
            }
        } else if (purchase != null) {
            String source4 = "bms_renew";
            if (SkuLists.subscriptionSkus.contains(sku2)) {
                // The pending-trial flag is cleared here, so only the first completed subscription
                // purchase after it is set gets the migration label.
                if (AppServices.getUserSettings().isTrialPending()) {
                    AppServices.getUserSettings().setTrialPending(false);
                    source4 = "av_free_bms_migration";
                } else if (trialEligible) {
                    source4 = "bms_trial";
                }
                AnalyticsTracker.getInstance().trackPurchase("purchase_complete", source4, source, null, sku2, userHash, accountId, subscriptionType);
            }
            if (SkuLists.vpnSkus.contains(sku2)) {
                AnalyticsTracker.getInstance().trackEvent("purchase_complete", "hardcoded_vpn", source, null, sku2);
            }
            // Subscription SKUs wait for the subscriptions service to call back for serviceId
            // before forcing a refresh. Other SKUs request the refresh at once, and only when
            // FeatureUtils reports the feature available. Both routes report to onCheckResult.
            if (SkuLists.subscriptionSkus.contains(sku2)) {
                PurchaseCoordinator purchaseCoordinator = this;
                AppServices.getSubscriptions().addListener(serviceId,
                        rc -> purchaseCoordinator.refreshPurchases(serviceId, rc));
            }
            else {
                if (FeatureUtils.isFeatureAvailable()) {
                    AppServices.getSubscriptionCoordinator().requestSubscriptionWithId(true, serviceId, this);
                }
            }
            purchaseResult = 0;
        } else {
            purchaseResult = 1;
        }


        purchaseResponse = new PurchaseResponse(purchaseResult, response);
        // Posted after every finished purchase, whatever the code.
        EventBus.getDefault().post(purchaseResponse);
    }

    @Override
    public void onCheckResult(int errorCode) {
        BDApplication.logger.log("PurchaseCoordinator.onSubscriptionResponse");
        ResultHolder holder = new ResultHolder(errorCode);
        EventBus.getDefault().post(holder);
    }

    public void startPurchase(Activity activity, final String sku, final String source) {
        // Recorded here because onPurchaseFinished reads these fields later. A second purchase
        // started before the first finishes overwrites them.
        trialEligible = AppServices.getSubscriptions().isTrialSubscription();
        userHash = FieldValuesKt.subscriptionTypeOf(AppServices.getSessionInfo(), AppConfig.fullConnectAppId);
        accountId = AppServices.getSubscriptions().getAccountId();
        subscriptionType = AppServices.getSubscriptions().getSubscriptionType();

        GoogleBillingRepository.INSTANCE.launchPurchaseFlow(activity, sku, source, this);
    }
}
