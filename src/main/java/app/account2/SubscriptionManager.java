/*
 * Singleton bridge between the connect subscription manager and the app's feature state. subscribe
 * starts an asynchronous check, and handleSubscriptionResponse turns its status code into a
 * Success with a SubscriptionInfo snapshot or a Failure, activating or deactivating the app in
 * FeatureManager along the way. registerSubscriptionObserver attaches one static listener that
 * maps later status changes to a SubscriptionState, updates features and dispatches a
 * SubscriptionStateEvent. getSubscriptionInfo and getFeatures read current values from the
 * underlying manager on each call.
 */
package app.account2;

import java.util.List;

import app.events2.EventDispatcher;
import app.features.CommandResult;
import app.features.EvrovioSdk;
import app.features.Feature;
import app.features.FeatureError;
import app.features.FeatureManager;
import app.features.LoginError;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import sdk.logging.SdkLogger;

public final class SubscriptionManager {
    public static final SubscriptionManager instance;
    /**
     * Created once in the static initialiser, so every registration passes the same listener
     * object.
     */
    private static final com.bd.android.connect.subscriptions.SubscriptionManager.OnStatusChangeListener subscriptionListener;

    private SubscriptionManager() {
    }

    static {
        instance = new SubscriptionManager();
        subscriptionListener = (int code, String appId) -> onSubscriptionStatusChanged(code, appId);
    }

    /**
     * Checks the subscription status of the passed appId
     *
     * @param forceRefresh Whether to force a refresh
     * @param appId Application identifier passed by application
     * @param subscriptionResponse Callback for sending back result
     * @param products products to check, or null to check all
     */
    public final void subscribe(
            boolean forceRefresh,
            final String appId,
            final Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> subscriptionResponse,
            String products
    ) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(subscriptionResponse, "subscriptionResponse");
        // The callback captures appId and the response so the asynchronous result can be matched
        // to this request.
        com.bd.android.connect.subscriptions.SubscriptionManager.ResultCallback callback = (int x) -> handleSubscriptionResponse(appId, subscriptionResponse, x);

        // Both branches pass forceRefresh and appId unchanged; only the product filter differs.
        if (products != null) {
            com.bd.android.connect.subscriptions.SubscriptionManager.getInstance().checkAsyncFrom(forceRefresh, products, callback, appId);
        } else {
            com.bd.android.connect.subscriptions.SubscriptionManager.getInstance().checkAsync(forceRefresh, callback, appId);
        }
    }

    /**
     * Get subscription info
     *
     * @param appId Application identifier
     * @return SubscriptionInfo type data if subscription exists, null otherwise
     */
    public final SubscriptionInfo getSubscriptionInfo(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        // When the manager instance is null, info stays null and null is returned.
        com.bd.android.connect.subscriptions.SubscriptionManager manager = com.bd.android.connect.subscriptions.SubscriptionManager.getInstance();
        SubscriptionInfo info = null;
        if (manager != null) {
            // A missing bundle id is treated as no subscription, so no snapshot is built even if
            // other values exist.
            if (manager.getBundleId(appId) == null) {
                return null;
            }
            // Every getter is called with the same appId; the bundle id is read twice, once for
            // the check above and once here.
            info = new SubscriptionInfo(
                    manager.getServiceId(appId),
                    manager.getBundleId(appId),
                    appId,
                    manager.getFriendlyName(appId),
                    manager.getType(appId),
                    manager.getPlanName(appId),
                    manager.getLifeCycle(appId),
                    manager.getCommercialId(appId),
                    manager.getActiveSlots(appId),
                    manager.getSlots(appId),
                    manager.getCountable(appId),
                    manager.getDeviceCount(appId),
                    manager.getRemainingDays(appId),
                    manager.getValidityDays(appId),
                    manager.getExpiryDate(appId),
                    manager.getEndDate(appId),
                    manager.getLastUpdate(appId),
                    new AppParams(manager.getLevel(appId)),
                    new Metadata(
                            manager.getBillingCycle(appId),
                            manager.getBillingDate(appId),
                            manager.isAutoRenew(appId)
                    ),
                    manager.getFeatures(appId),
                    manager.getSubsVersion(appId)
            );
        }

        return info;
    }

    /**
     * Get subscription features
     *
     * @param appId Application identifier
     * @return List of features related to this app, or an empty list if no features
     */
    public final List<String> getFeatures(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");

        List<String> licenseFeatures = com.bd.android.connect.subscriptions.SubscriptionManager.getInstance().getFeatures(appId);
        // A null list from the manager becomes an empty list, so this method never returns null.
        return licenseFeatures == null ? CollectionsKt.emptyList() : licenseFeatures;
    }

    /**
     * Registration is skipped with a debug log while the SDK app id is null or empty. The listener
     * is not tied to that id; it receives the app id with each change.
     */
    public final void registerSubscriptionObserver() {
        SdkLogger.instance.verboseSdk("Registering subscription status observer");
        String appId = EvrovioSdk.INSTANCE.getAppId();
        if (appId == null || appId.length() == 0) {
            com.bd.android.shared.BDUtils.logDebugError("EvroVioCloudInterface", "Cannot register subscription observer for empty app id");
            return;
        }

        com.bd.android.connect.subscriptions.SubscriptionManager.getInstance().addListener(subscriptionListener);
    }

    /**
     * ACTIVE activates the app and NOT_ACTIVE deactivates it, while NO_SLOTS changes neither;
     * feature state is recomputed in every case.
     */
    private final void updateFeatures(String appId, SubscriptionState status) {
        SdkLogger.instance.verboseSdk("Updating Features:" + status + " -> " + appId);
        switch (status) {
            case ACTIVE: {
                FeatureManager.instance.activateApp(appId);
                break;
            }
            case NOT_ACTIVE: {
                FeatureManager.instance.deactivateApp(appId);
                break;
            }
        }

        FeatureManager.instance.updateFeatureState();
    }

    /**
     * Maps a check result. 2000 activates the app and returns its snapshot, and 2002 deactivates
     * it and reports NoSubscriptionError. Any other code becomes a server error if
     * Feature.fromErrorCode knows it, or an HttpError otherwise.
     */
    private static final void handleSubscriptionResponse(
            final String appId,
            final Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> subscriptionResponse,
            int code
    ) {
        Intrinsics.checkNotNullParameter(appId, "$appId");
        Intrinsics.checkNotNullParameter(subscriptionResponse, "$subscriptionResponse");
        // unit records whether a callback was already sent, so each fallback Failure below runs
        // only when the preceding branch did not respond.
        Unit unit;

        if (code != 2000) {
            if (code != 2002) {
                LoginError error = Feature.Companion.fromErrorCode(code);
                if (error != null) {
                    subscriptionResponse.invoke(new CommandResult.Failure<>(new FeatureError.ServerError(error)));
                    unit = Unit.INSTANCE;
                } else {
                    unit = null;
                }

                if (unit == null) {
                    subscriptionResponse.invoke(new CommandResult.Failure<>(new FeatureError.HttpError(code)));
                }
                // Codes other than 2000 and 2002 leave FeatureManager untouched.
                return;
            }

            FeatureManager featureManager = FeatureManager.instance;
            featureManager.deactivateApp(appId);
            subscriptionResponse.invoke(new CommandResult.Failure<>(new FeatureError.ServerError(app.features.LoginError.NoSubscriptionError.instance)));
            return;
        }

        // Activation happens before the snapshot is read, so if the snapshot is null the app stays
        // activated while the caller gets NoSubscriptionError.
        FeatureManager.instance.activateApp(appId);
        SubscriptionInfo subscriptionInfo = instance.getSubscriptionInfo(appId);
        if (subscriptionInfo != null) {
            subscriptionResponse.invoke(new CommandResult.Success<>(subscriptionInfo));
            unit = Unit.INSTANCE;
        } else {
            unit = null;
        }
        if (unit == null) {
            subscriptionResponse.invoke(new CommandResult.Failure<>(new FeatureError.ServerError(app.features.LoginError.NoSubscriptionError.instance)));
        }
    }

    /**
     * Maps 2000 to ACTIVE, 2003 to NO_SLOTS, and 2002 or any other code to NOT_ACTIVE. For
     * example, 2003 leaves activation unchanged but still triggers a feature refresh and an event.
     */
    private static final void onSubscriptionStatusChanged(int code, String appId) {
        SdkLogger.instance.verboseSdk("Subscription Status Changed");
        SubscriptionState status;
        if (code != 2000) {
            if (code == 2002) {
                status = SubscriptionState.NOT_ACTIVE;
            } else if (code != 2003) {
                status = SubscriptionState.NOT_ACTIVE;
            } else {
                status = SubscriptionState.NO_SLOTS;
            }
        } else {
            status = SubscriptionState.ACTIVE;
        }

        SubscriptionManager subscriptionManager = instance;
        // Throws if the listener is called with a null app id, before any feature update or event.
        Intrinsics.checkNotNullExpressionValue(appId, "appId");

        subscriptionManager.updateFeatures(appId, status);
        // The event is dispatched only after the feature update calls have returned.
        EventDispatcher.INSTANCE.dispatch(new SessionEvent.SubscriptionStateEvent(status));
    }
}
