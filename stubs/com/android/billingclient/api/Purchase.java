package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play Billing's Purchase (billing is not served): a purchase record. No
 * store runs here, so no purchase is ever made by the stand-in; only a test's own call builds one.
 */
public final class Purchase {

    private final List<String> skus;

    public Purchase(List<String> skus) {
        this.skus = new ArrayList<>(skus);
    }

    public List<String> getSkus() {
        return skus;
    }
}
