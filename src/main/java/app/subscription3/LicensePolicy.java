package app.subscription3;

/**
 * The licence rules every SubscriptionService shares (the interface's default bodies).
 */
public final class LicensePolicy {

    private LicensePolicy() {
    }

    /**
     * A subscription a managed service provider handed out: the provider, not the user, renews or
     * ends it.
     */
    public static boolean isRestricted(SubscriptionService service) {
        return "msp".equalsIgnoreCase(service.getSubscriptionStatus());
    }

    /** Signed in with a subscription that has days left. */
    public static boolean isAllowed(SubscriptionService service) {
        return service.isLoggedIn() && service.getDaysLeft() > 0;
    }
}
