/*
 * Supplies ViewModelProvider with SubscriptionViewModel instances that share one billing
 * repository.
 */
package billing;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class SubscriptionViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final GoogleBillingRepository repository;

    public SubscriptionViewModelFactory(GoogleBillingRepository googleBillingRepository) {
        super();
        this.repository = googleBillingRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        // Ignores cls and always builds a SubscriptionViewModel, cast unchecked to T.
        return (T) new SubscriptionViewModel(this.repository);
    }
}
