package app.subscription3;

import com.bd.android.connect.login.LoginSession;
import com.bd.android.connect.subscriptions.SubscriptionManager.ResultCallback;
import com.bd.android.shared.ServiceController;

/**
 * One app's subscription as the subscription check stored it (SubscriptionManager for this app's
 * own id, VpnSubscriptionManager for the VPN's), and the checks that refresh it.
 */
public interface SubscriptionService {

    /** The plan's name to show: the bundle's own name, else a label for its bundle id. */
    String getSubscriptionName();

    String getSubscriptionId();

    /** Days left, or Integer.MIN_VALUE when there is no subscription. */
    int getDaysLeft();

    /** The subscription's type, "NO_SUBSCRIPTION" when there is none. */
    String getSubscriptionStatus();

    /** Redeems a licence key for the app; the callback gets the redeem's result code. */
    void refreshSubscription(String code, ResultCallback resultCallback);

    /** Checks the subscription through the given service. */
    void checkSubscription(String serviceId, ResultCallback listener);

    /** Checks the subscription (force skips the cached answer); the callback gets 2000, 2001 or 2002. */
    void requestSubscription(boolean force, ResultCallback resultCallback);

    String getSubscriptionKey();

    /** The life cycle, e.g. "recurrent". */
    String getSubscriptionPlan();

    String getSubscriptionLevel();

    boolean isBlocked();

    default boolean isLoggedIn() {
        return LoginSession.isReady() && LoginSession.isActive();
    }

    /** A feature shows while signed in and the licence (or the free permissions) allows it. */
    default boolean canShowFeature(int permission) {
        return isLoggedIn() && ServiceController.getInstance().isPermitted(permission);
    }

    default boolean isRestricted() {
        return LicensePolicy.isRestricted(this);
    }

    default boolean isPolicyAllowed() {
        return LicensePolicy.isAllowed(this);
    }
}
