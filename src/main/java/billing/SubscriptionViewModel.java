package billing;

import androidx.lifecycle.ViewModel;

import java.util.List;

public final class SubscriptionViewModel extends ViewModel {
    private final GoogleBillingRepository repository;

    public SubscriptionViewModel(GoogleBillingRepository repository) {
        super();
        this.repository = repository;
    }

    public final String getPriceForSku(String str) {
        return this.repository.getSkuPrice(str);
    }

    public final String getTitleForSku(String str) {
        return this.repository.getSkuTitle(str);
    }

    public final boolean hasResolvedSku(boolean z) {
        return resolveSku(z) != null;
    }

    /**
     * Picks the VPN list when z is true, otherwise the subscription list; hasResolvedSku treats a
     * null result as nothing purchased.
     */
    public final String resolveSku(boolean z) {
        List<String> list = z ? SkuLists.vpnSkus : SkuLists.subscriptionSkus;
        GoogleBillingRepository googleBillingRepository = this.repository;
        return googleBillingRepository.findPurchasedSku(list);
    }
}
