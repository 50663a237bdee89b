package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play Billing's Purchase (billing is not served): a purchase record with its
 * receipt (the signed JSON and its signature). No store runs here, so no purchase is ever made by
 * the stand-in; only a test's own call builds one.
 */
public final class Purchase {

    private final List<String> skus;
    private final String originalJson;
    private final String signature;

    public Purchase(List<String> skus) {
        this(skus, null, null);
    }

    public Purchase(List<String> skus, String originalJson, String signature) {
        this.skus = new ArrayList<>(skus);
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
