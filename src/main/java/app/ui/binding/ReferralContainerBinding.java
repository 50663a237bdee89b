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

/**
 * Holds the views of the referral container layout and the ActionViewModel they show. A subclass
 * supplies setViewModel and the binding logic.
 */
public abstract class ReferralContainerBinding extends ViewDataBinding {

    protected ActionViewModel viewModel;
    public final Button inviteButton;
    public final ImageButton closeButton;
    public final TextView descriptionText;
    public final LottieAnimationView referralAnimation;
    public final Button infoButton;
    public final TextView rewardsText;
    public final TextView titleText;

    /**
     * i is passed on to ViewDataBinding as the number of observable fields the subclass listens
     * to.
     */
    protected ReferralContainerBinding(Object obj, View view, int i, Button button, ImageButton button2, TextView textView, LottieAnimationView animationView, Button button3, TextView textView2, TextView textView3) {
        super(obj, view, i);
        this.inviteButton = button;
        this.closeButton = button2;
        this.descriptionText = textView;
        this.referralAnimation = animationView;
        this.infoButton = button3;
        this.rewardsText = textView2;
        this.titleText = textView3;
    }

    public abstract void setViewModel(ActionViewModel actionViewModel);

    /**
     * z says whether the inflated layout is attached to viewGroup. The default binding component
     * is used.
     */
    public static ReferralContainerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflateWithComponent(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ReferralContainerBinding inflateWithComponent(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (ReferralContainerBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.referral_fragment_container, viewGroup, z, obj);
    }
}
