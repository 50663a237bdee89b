/*
 * Abstract data-binding base that keeps two text views in final fields and leaves the
 * SubscriptionViewModel and StateCallback variables for a subclass to assign and bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.viewmodel2.StateCallback;
import app.viewmodel2.SubscriptionViewModel;

abstract public class PriceOfferBinding extends ViewDataBinding  {

  public final TextView btnOfferYearly;
  public final TextView tvFullPrice;
  // variables
  protected SubscriptionViewModel priceModel;
  protected StateCallback stateCallback;

  protected PriceOfferBinding(
      Object bindingComponent,
      View root,
      int localFieldCount,
      TextView btnOfferYearly,
      TextView tvFullPrice) {
    super(bindingComponent, root, localFieldCount);
    this.btnOfferYearly = btnOfferYearly;
    this.tvFullPrice = tvFullPrice;
  }
}
