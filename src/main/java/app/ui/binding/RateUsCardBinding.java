/*
 * Holds the data-binding references for the rate-us card: the CardView, its content text and the
 * two buttons, plus a RateUsContract slot for subclasses.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.rateus.RateUsContract;

public abstract class RateUsCardBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardRateUs;

  @NonNull
  public final TextView contentRateUs;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  protected RateUsContract viewModel;

  /**
   * The constructor takes the buttons before contentRateUs, an order unlike the field
   * declarations, so callers must pass arguments by this signature.
   */
  protected RateUsCardBinding(Object bindingComponent, View root, int localFieldCount,
      CardView cardRateUs, Button negativeButton, Button positiveButton, TextView contentRateUs) {
    super(bindingComponent, root, localFieldCount);
    this.cardRateUs = cardRateUs;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.contentRateUs = contentRateUs;
  }
}
