/*
 * Abstract data-binding holder for a scan dashboard layout. The constructor passes component, root
 * and the observable slot count to ViewDataBinding, then stores the layout's views as public final
 * fields. A concrete subclass implements setViewModel and decides how viewModel is stored and
 * bound to those views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import app.dashboard2.DeviceStateViewModel;

public abstract class DashboardScanBinding extends ViewDataBinding {

    /**
     * Protected so the concrete subclass can store and read it from its own binding code.
     */
    protected DeviceStateViewModel viewModel;

    public final ConstraintLayout dashboardStatusContainer;

    public final FrameLayout dashboardUpsellContainer;

    public final Guideline guidelineH;

    public final Guideline guidelineV;

    public final LottieAnimationView scanIcon;

    public final TextView scanSubtitle;

    public final TextView scanTitle;

    protected DashboardScanBinding(
            final Object component,
            final View root,
            final int localFieldCount,
            final ConstraintLayout dashboardStatusContainer,
            final FrameLayout dashboardUpsellContainer,
            final Guideline guidelineH,
            final Guideline guidelineV,
            final LottieAnimationView scanIcon,
            final TextView scanSubtitle,
            final TextView scanTitle
    ) {
        // localFieldCount is the number of observable slots the concrete binding registers; the
        // view fields are assigned only after the base constructor returns.
        super(component, root, localFieldCount);
        this.dashboardStatusContainer = dashboardStatusContainer;
        this.dashboardUpsellContainer = dashboardUpsellContainer;
        this.guidelineH = guidelineH;
        this.guidelineV = guidelineV;
        this.scanIcon = scanIcon;
        this.scanSubtitle = scanSubtitle;
        this.scanTitle = scanTitle;
    }

    public abstract void setViewModel(DeviceStateViewModel viewModel);

}
