package com.android.billingclient.api;

/**
 * Stands in for Google Play Billing's BillingClientStateListener (billing is not served).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
