package com.android.billingclient.api;

/**
 * Stands in for Google Play Billing's SkuDetails (billing is not served): a product the store
 * sells. The stand-in store sells nothing, so it never hands one out.
 */
public final class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
