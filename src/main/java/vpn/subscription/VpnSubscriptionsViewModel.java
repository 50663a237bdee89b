/*
 * Exposes subscription prices and button labels as observables for data binding, and showDialog
 * fills them in. The interface getters map onto the fields crosswise by name: getTitle returns the
 * monthly button text and getIcon the monthly visibility. getVisibility returns the yearly
 * visibility, getMessage the yearly button text and getSubtitle the full price.
 */
package vpn.subscription;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.bd.android.shared.BDUtils;
import com.chilisecurity.security.R;

import app.viewmodel2.SubscriptionViewModel;
import androidx.core.util.Preconditions;

public class VpnSubscriptionsViewModel implements SubscriptionViewModel {

    private ObservableInt monthlySubsVisibility = new ObservableInt();
    private ObservableField<String> monthlyButtonText = new ObservableField<>();

    private ObservableField<String> yearlyButtonText = new ObservableField<>();
    private ObservableInt yearlySubsVisibility = new ObservableInt();

    private ObservableField<String> fullPriceText = new ObservableField<>();

    @Override
    public void showDialog(String subscriptionPackPrice, String buttonText, String buttonText2) {

        // Only the yearly visibility is set here. monthlySubsVisibility keeps ObservableInt's
        // initial value 0, which equals View.VISIBLE.
        yearlySubsVisibility.set(View.VISIBLE);
        yearlyButtonText.set(buttonText);
        fullPriceText.set(subscriptionPackPrice);
        monthlyButtonText.set(buttonText2);
        BDUtils.logDebug("Billing-VPN", "update with prices" + " yearly=" + buttonText + " fullPrice=" + subscriptionPackPrice + " monthly=" + buttonText2);

    }

    @Override
    public int getStatusCode() {
        // Returns the layout resource id for this screen.
        return R.layout.fragment_vpn_google_subscriptions;
    }

    @Override
    public ObservableField<String> getTitle() {
        // The fields are assigned at construction and never reassigned in this class, so these
        // checks always pass.
        return Preconditions.checkNotNull(monthlyButtonText, "monthlyButtonText can't be null");
    }

    @Override
    public ObservableInt getIcon() {
        return Preconditions.checkNotNull(monthlySubsVisibility, "monthlySubsVisibility can't be null");
    }

    @Override
    public ObservableInt getVisibility() {
        return Preconditions.checkNotNull(yearlySubsVisibility, "yearlySubsVisibility() can't be null!");
    }

    @Override
    public ObservableField<String> getMessage() {
        return Preconditions.checkNotNull(yearlyButtonText, "yearlyButtonText can't be null");
    }

    @Override
    public ObservableField<String> getSubtitle() {
        return fullPriceText;
    }
}
