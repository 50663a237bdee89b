/*
 * Declares the views of a large card screen (containers, buttons and text views) and two bindable
 * variables, one supplying card actions and one supplying card texts. A subclass binds them
 * through the two abstract setters.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.upsell2.CardActions;
import app.upsell2.CardTextProvider;

public abstract class UpsellBigFragmentBinding extends ViewDataBinding {

    public final LinearLayout bigCardContainer;
    public final Button btnClose;
    public final LinearLayout buttonsContainer;
    public final Button dismissCardBtn;
    /**
     * Both variables are nullable and start unset; they are set independently, so a subclass may
     * see one without the other.
     */
    @Nullable
    protected CardActions upsellViewModel;
    @Nullable
    protected CardTextProvider promoViewModel;
    public final Button haveCodeBtn;
    public final FrameLayout headerContainer;
    public final TextView textGooglePromoOfferDisclosure;
    public final TextView tvDescription;
    public final TextView tvTitle;
    public final FrameLayout upsellFragment;

    protected UpsellBigFragmentBinding(Object bindingComponent, View root, int localFieldCount
        , LinearLayout bigCardContainer
        , Button btnClose
        , LinearLayout buttonsContainer
        , Button dismissCardBtn
        , Button haveCodeBtn
        , FrameLayout headerContainer
        , TextView textGooglePromoOfferDisclosure
        , TextView tvDescription
        , TextView tvTitle
        , FrameLayout upsellFragment
    ) {
        // localFieldCount goes to ViewDataBinding as the number of observable fields this binding
        // can track.
        super(bindingComponent, root, localFieldCount);
        this.bigCardContainer = bigCardContainer;
        this.btnClose = btnClose;
        this.buttonsContainer = buttonsContainer;
        this.dismissCardBtn = dismissCardBtn;
        this.haveCodeBtn = haveCodeBtn;
        this.headerContainer = headerContainer;
        this.textGooglePromoOfferDisclosure = textGooglePromoOfferDisclosure;
        this.tvDescription = tvDescription;
        this.tvTitle = tvTitle;
        this.upsellFragment = upsellFragment;
    }
    /**
     * Callers set the card actions through this setter rather than the protected field; a subclass
     * supplies the body.
     */
    public abstract void setUpsellViewModel(@Nullable CardActions upsellViewModel);
    public abstract void setPromoViewModel(@Nullable CardTextProvider promoViewModel);
}
