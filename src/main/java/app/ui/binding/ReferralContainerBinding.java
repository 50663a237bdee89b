/*
 * Base binding for the referral container layout. It holds the seven views that layout binds and
 * the ActionViewModel variable, and leaves setViewModel to a subclass. The static inflate methods
 * build a binding from R.layout.referral_fragment_container through
 * ViewDataBinding.inflateInternal.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.referral.ActionViewModel;
import com.airbnb.lottie.LottieAnimationView;
import com.chilisecurity.security.R;

public abstract class ReferralContainerBinding extends ViewDataBinding {

    /**
     * Starts null; only code outside this class assigns it.
     */
    protected ActionViewModel viewModel;
    /**
     * The views are public and final so callers reach the bound views directly without a lookup.
     */
    public final Button inviteButton;
    public final ImageButton closeButton;
    public final TextView descriptionText;
    public final LottieAnimationView referralAnimation;
    public final Button infoButton;
    public final TextView rewardsText;
    public final TextView titleText;

    /**
     * localFieldCount is passed on to ViewDataBinding as the number of observable fields the
     * subclass listens to.
     */
    protected ReferralContainerBinding(Object bindingComponent, View root, int localFieldCount, Button inviteButton, ImageButton closeButton, TextView descriptionText, LottieAnimationView referralAnimation, Button infoButton, TextView rewardsText, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.inviteButton = inviteButton;
        this.closeButton = closeButton;
        this.descriptionText = descriptionText;
        this.referralAnimation = referralAnimation;
        this.infoButton = infoButton;
        this.rewardsText = rewardsText;
        this.titleText = titleText;
    }

    public abstract void setViewModel(ActionViewModel actionViewModel);

    /**
     * attachToRoot says whether the inflated layout is attached to root. The default binding component
     * is used.
     */
    public static ReferralContainerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The inflated binding is cast to this type, so the layout's binding class must extend
     * ReferralContainerBinding, or a ClassCastException is thrown.
     */
    @Deprecated
    public static ReferralContainerBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (ReferralContainerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.referral_fragment_container, root, attachToRoot, component);
    }
}
