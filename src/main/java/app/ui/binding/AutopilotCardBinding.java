/*
 * Abstract data-binding base for a card layout with two buttons, two icons and three text views,
 * plus a DashboardCard model for subclasses to bind. A subclass finds the views, passes them to
 * the constructor, and the constructor stores each one in a final field after forwarding the
 * component, root and observable-field count to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import dashboard.DashboardCard;

abstract public class AutopilotCardBinding extends ViewDataBinding {
    // variables
    protected DashboardCard viewModel;
    public final Button activateBtn;
    public final LinearLayout autopilotCard;
    public final ImageView autopilotIcon;
    public final TextView contentTv;
    public final Button notNowBtn;
    public final TextView subtitleTv;

    public final ImageView titleIcon;

    public final TextView titleTv;

    protected AutopilotCardBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            Button activateBtn,
            LinearLayout autopilotCard,
            ImageView autopilotIcon,
            TextView contentTv,
            Button notNowBtn,
            TextView subtitleTv,
            ImageView titleIcon,
            TextView titleTv) {
        super(bindingComponent, root, localFieldCount);
        this.activateBtn = activateBtn;
        this.autopilotCard = autopilotCard;
        this.autopilotIcon = autopilotIcon;
        this.contentTv = contentTv;
        this.notNowBtn = notNowBtn;
        this.subtitleTv = subtitleTv;
        this.titleIcon = titleIcon;
        this.titleTv = titleTv;
    }
}
