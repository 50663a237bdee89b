package app.subscription;

import app.account2.AppParams;
import app.account2.Metadata;
import app.account2.SubscriptionInfo;
import app.features.CommandResult;
import app.features.Feature;
import app.features.FeatureError;
import app.features.LoginError;

import com.bd.android.connect.subscriptions.SubscriptionManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The native screens' access to the subscription check (com.bd.android.connect.subscriptions):
 * what it stored for an app, and a check whose result comes back as a CommandResult.
 */
public final class SubscriptionHelper {
    public static final SubscriptionHelper INSTANCE = new SubscriptionHelper();

    private SubscriptionHelper() {
    }

    /** The subscription stored for the app, or null when it has none (no bundle id). */
    public SubscriptionInfo getSubscription(String appId) {
        SubscriptionManager m = SubscriptionManager.getInstance();
        if (m.getBundleId(appId) == null) {
            return null;
        }
        return new SubscriptionInfo(m.getServiceId(appId), m.getBundleId(appId), appId, m.getFriendlyName(appId),
                m.getType(appId), m.getPlanName(appId), m.getLifeCycle(appId), m.getCommercialId(appId),
                m.getActiveSlots(appId), m.getSlots(appId), m.getCountable(appId), m.getDeviceCount(appId),
                m.getRemainingDays(appId), m.getValidityDays(appId), m.getExpiryDate(appId), m.getEndDate(appId),
                m.getLastUpdate(appId), new AppParams(m.getLevel(appId)),
                new Metadata(m.getBillingCycle(appId), m.getBillingDate(appId), m.isAutoRenew(appId)),
                m.getFeatures(appId), m.getSubsVersion(appId));
    }

    /**
     * Checks the app's subscription (through the given service, when one is given). 2000 gives the
     * stored subscription, 2002 NoSubscriptionError, a known server code its LoginError, any other
     * code an HttpError.
     */
    public void subscribe(boolean force, String appId,
                          Function1<? super CommandResult<?, ?>, Unit> response, String serviceId) {
        SubscriptionManager.ResultCallback listener = code -> response.invoke(resultOf(appId, code));
        if (serviceId != null) {
            SubscriptionManager.getInstance().checkAsyncFrom(force, serviceId, listener, appId);
        } else {
            SubscriptionManager.getInstance().checkAsync(force, listener, appId);
        }
    }

    private CommandResult<?, ?> resultOf(String appId, int code) {
        if (code == 2000) {
            SubscriptionInfo info = getSubscription(appId);
            if (info != null) {
                return new CommandResult.Success<>(info);
            }
        }
        if (code == 2000 || code == 2002) {
            return new CommandResult.Failure<>(new FeatureError.ServerError(LoginError.NoSubscriptionError.instance));
        }
        LoginError error = Feature.Companion.fromErrorCode(code);
        return new CommandResult.Failure<>(error != null ? new FeatureError.ServerError(error) : new FeatureError.HttpError(code));
    }
}
