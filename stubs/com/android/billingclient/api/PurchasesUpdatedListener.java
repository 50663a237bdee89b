package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for Google Play Billing's PurchasesUpdatedListener (billing is not served).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
