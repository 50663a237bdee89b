package billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.bd.android.shared.BDUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * The app's Google Play Billing client: the product details it sells, the purchases the store
 * reports, and the purchase flow. A purchase counts only once the cloud has validated its receipt
 * (ReceiptValidator); until then nothing is owned.
 */
object GoogleBillingRepository : PurchasesUpdatedListener {
    private const val TAG = "GoogleBillingRepository"

    private var billingClient: BillingClient? = null
    private var connected = false
    private val skuDetails = ConcurrentHashMap<String, SkuDetails>()
    private val ownedSkus = ConcurrentHashMap.newKeySet<String>()
    private val validator = Executors.newSingleThreadExecutor()

    // The flow in progress: its listener, source and sku.
    private var pendingListener: PurchaseListener? = null
    private var pendingSource: String? = null
    private var pendingSku: String? = null

    private fun client(context: Context): BillingClient {
        return billingClient ?: BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
            .also { billingClient = it }
    }

    /**
     * Connects when needed, then runs onReady with the connection result.
     */
    private fun withConnection(context: Context, onReady: (BillingResult) -> Unit) {
        val client = client(context)
        if (connected) {
            onReady(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
            return
        }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                connected = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                BDUtils.logDebug(TAG, "billing setup finished: ${billingResult.responseCode}")
                onReady(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                connected = false
            }
        })
    }

    /**
     * Reads the purchases the store holds and validates each receipt with the cloud.
     */
    fun ensurePurchasesAreUpToDate(context: Context, source: String?) {
        withConnection(context) { result ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                return@withConnection
            }
            billingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { queryResult, purchases ->
                if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    purchases.forEach { validate(it, false) { _, _ -> } }
                }
            }
        }
    }

    fun dispose() {
        billingClient?.endConnection()
        billingClient = null
        connected = false
    }

    fun isSubscriptionSupported(): Boolean {
        val client = billingClient ?: return false
        return connected && client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode ==
                BillingClient.BillingResponseCode.OK
    }

    /**
     * Loads the details (title, price) of the given SKUs; the listener hears whether it worked.
     */
    fun querySkuDetails(skus: List<String>, listener: SkuQueryListener?) {
        val client = billingClient
        if (client == null || !connected) {
            listener?.onResult(false)
            return
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.SUBS).build()
        client.querySkuDetailsAsync(params) { result, details ->
            details?.forEach { skuDetails[it.sku] = it }
            listener?.onResult(result.responseCode == BillingClient.BillingResponseCode.OK)
        }
    }

    fun getSkuPrice(sku: String?): String? = sku?.let { skuDetails[it] }?.price

    fun getSkuTitle(sku: String?): String? = sku?.let { skuDetails[it] }?.title

    /**
     * The first SKU of the list the user owns (validated by the cloud), or null.
     */
    fun findPurchasedSku(skus: List<String>): String? = skus.firstOrNull { it in ownedSkus }

    fun hasActiveSubscription(): Boolean = SkuLists.subscriptionSkus.any { it in ownedSkus }

    /**
     * Starts the store's purchase flow for sku; the listener hears the outcome (a Play Billing
     * response code, and the purchase when one was made and its receipt validated).
     */
    fun launchPurchaseFlow(activity: Activity, sku: String, source: String?, listener: PurchaseListener) {
        withConnection(activity) { result ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                listener.onPurchaseFinished(source, null, result.responseCode, null, sku)
                return@withConnection
            }
            val details = skuDetails[sku]
            if (details == null) {
                listener.onPurchaseFinished(source, null, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null, sku)
                return@withConnection
            }
            pendingListener = listener
            pendingSource = source
            pendingSku = sku
            val flowResult = billingClient!!.launchBillingFlow(
                activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build()
            )
            if (flowResult.responseCode != BillingClient.BillingResponseCode.OK) {
                finishPending(flowResult.responseCode, null, null)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val purchase = purchases?.firstOrNull()
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchase == null) {
            finishPending(billingResult.responseCode, null, null)
            return
        }
        validate(purchase, true) { valid, serviceId ->
            if (valid) {
                finishPending(BillingClient.BillingResponseCode.OK, purchase, serviceId)
            } else {
                finishPending(BillingClient.BillingResponseCode.ERROR, null, null)
            }
        }
    }

    private fun finishPending(code: Int, purchase: Purchase?, serviceId: String?) {
        val listener = pendingListener ?: return
        pendingListener = null
        listener.onPurchaseFinished(pendingSource, serviceId, code, purchase, pendingSku)
    }

    /**
     * The receipt goes to the cloud off the main thread; only a validated purchase is owned.
     */
    private fun validate(purchase: Purchase, force: Boolean, onDone: (Boolean, String?) -> Unit) {
        validator.execute {
            val result = ReceiptValidator.validate(purchase.originalJson, purchase.signature, force)
            val valid = result.success == true
            if (valid) {
                ownedSkus.addAll(purchase.skus)
            }
            onDone(valid, result.data)
        }
    }
}
