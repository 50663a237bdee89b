package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.attrs.AppServices;
import app.viewmodel2.PurchaseResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import repository.SignedInApp;

/**
 * A purchase the app starts goes through Play Billing, which this machine does not have: it ends
 * unpaid, and the account stays without a subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCoordinatorTest {
    private final List<PurchaseResponse> outcomes = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPurchase(PurchaseResponse outcome) {
        outcomes.add(outcome);
    }

    @Test
    public void aPurchaseEndsUnpaid() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            EventBus.getDefault().register(this);
            PurchaseCoordinator.start(app.activity(), "account_info");
            PurchaseCoordinator.getInstance().startPurchase(app.activity(), SkuLists.subscriptionSkus.get(0), "account_info");
            SignedInApp.waitFor(() -> !outcomes.isEmpty());
            EventBus.getDefault().unregister(this);

            assertEquals(1, outcomes.size());
            assertEquals(1, outcomes.get(0).getEvent());
            assertEquals("billing_unavailable", outcomes.get(0).getResponsePurchase());
            assertFalse(PurchaseCoordinator.getInstance().isBillingReady());
            assertTrue(AppServices.getSubscriptions().isLicenseInvalid());
            PurchaseCoordinator.dispose();
        }
    }
}
