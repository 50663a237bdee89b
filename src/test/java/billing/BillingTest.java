package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lantavia.security.material.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's Play Billing client on this machine, where Google Play billing is not available: a
 * purchase is refused and nothing is owned, so no paid feature unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private ActivityController<MainActivity> app;

    @Before
    public void openApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void closeApp() {
        GoogleBillingRepository.INSTANCE.dispose();
        app.destroy();
    }

    @Test
    public void aPurchaseIsRefusedAndNothingIsOwned() {
        GoogleBillingRepository billing = GoogleBillingRepository.INSTANCE;
        List<Object[]> finished = new ArrayList<>();
        billing.ensurePurchasesAreUpToDate(app.get(), "upsell");
        billing.launchPurchaseFlow(app.get(), "com.lantavia.subscription_1y_v3", "upsell",
                (source, serviceId, code, purchase, sku) -> finished.add(new Object[] {source, serviceId, code, purchase, sku}));
        ShadowLooper.idleMainLooper();

        assertEquals(1, finished.size());
        Object[] outcome = finished.get(0);
        assertEquals("upsell", outcome[0]);
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, outcome[2]);
        assertNull((Purchase) outcome[3]);
        assertEquals("com.lantavia.subscription_1y_v3", outcome[4]);

        assertFalse(billing.isSubscriptionSupported());
        assertFalse(billing.hasActiveSubscription());
        assertNull(billing.findPurchasedSku(SkuLists.BMS_INAPP_PRODUCTS));

        // the upsell screen's view model: no price to show, nothing bought
        SubscriptionViewModel viewModel = new SubscriptionViewModelFactory(billing).create(SubscriptionViewModel.class);
        List<Boolean> queried = new ArrayList<>();
        billing.querySkuDetails(SkuLists.subscriptionSkus, queried::add);
        ShadowLooper.idleMainLooper();
        assertEquals(false, queried.get(0));
        assertNull(viewModel.getPriceForSku("com.lantavia.subscription_1y_v3"));
        assertFalse(viewModel.hasResolvedSku(false));
        assertFalse(viewModel.hasResolvedSku(true));
    }

    @Test
    public void aReceiptNoOneValidatedIsNotAccepted() {
        // without a signature, or with no signed-in device to ask the cloud for, a receipt validates nothing
        assertEquals(false, ReceiptValidator.validate("{\"productId\":\"com.lantavia.subscription_1y_v3\"}", "", true).success);
        assertEquals(false, ReceiptValidator.validate("{\"productId\":\"com.lantavia.subscription_1y_v3\"}", "sig", true).success);
        assertEquals(false, ReceiptValidator.validate("{\"productId\":\"com.lantavia.subscription_1y_v3\"}", "sig", false).success);
    }
}
