/*
 * Callback receiving a finished purchase flow's result code and purchase.
 */
package billing;

import com.android.billingclient.api.Purchase;

public interface PurchaseListener {
    void onPurchaseFinished(String appId, String serviceId, int purchaseResultCode, Purchase purchase, String sku);
}
