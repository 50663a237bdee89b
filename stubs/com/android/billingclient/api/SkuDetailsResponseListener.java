package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for Google Play Billing's SkuDetailsResponseListener (billing is not served).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
