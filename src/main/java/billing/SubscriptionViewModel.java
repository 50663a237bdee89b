package billing;

import androidx.lifecycle.ViewModel;

import java.util.List;

public final class SubscriptionViewModel extends ViewModel {
    private final GoogleBillingRepository repository;

    public SubscriptionViewModel(GoogleBillingRepository repository) {
        super();
        this.repository = repository;
    }

    public final String getPriceForSku(String sku) {
        return this.repository.getSkuPrice(sku);
    }

    public final String getTitleForSku(String sku) {
        return this.repository.getSkuTitle(sku);
    }

    public final boolean hasResolvedSku(boolean vpn) {
        return resolveSku(vpn) != null;
    }

    /**
     * Picks the VPN list when vpn is true, otherwise the subscription list; hasResolvedSku treats a
     * null result as nothing purchased.
     */
    public final String resolveSku(boolean vpn) {
        List<String> list = vpn ? SkuLists.vpnSkus : SkuLists.subscriptionSkus;
        return this.repository.findPurchasedSku(list);
    }
}
