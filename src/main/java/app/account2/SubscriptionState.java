/*
 * Subscription status derived from manager codes; NO_SLOTS leaves app activation unchanged.
 */
package app.account2;

public enum SubscriptionState {
    ACTIVE, NOT_ACTIVE, NO_SLOTS,
}
