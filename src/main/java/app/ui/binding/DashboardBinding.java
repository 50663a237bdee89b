package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import adapters.BaseScreenViewModel;

/**
 * Abstract holder for the views of base_screen_fragment: the collapsing toolbar header above the
 * scrolling content. ToolbarHeaderBinding implements setViewModel and the binding logic.
 */
public abstract class DashboardBinding extends ViewDataBinding {

    public final FrameLayout avatarContainer;

    public final Space avatarPlaceHolder;

    public final TextView btnFirstAction;

    public final Button btnSecondAction;

    public final LinearLayout btnsLayoutContainer;

    public final ConstraintLayout collapsingToolBarContainer;

    public final CoordinatorLayout dashboardScrollableContainer;

    public final AppBarLayout mainAppbar;

    public final CollapsingToolbarLayout mainCollapsing;

    public final NestedScrollView scrollContainer;

    public final TextView subtitle;

    /** Only in other variants of the layout; null here. */
    public final ImageView toolbarLogo;

    public final TextView toolbarTitle;

    public final Toolbar toolbarView;

    public final TextView webSecurityText;

    protected BaseScreenViewModel viewModelHolder;

    protected DashboardBinding(Object component, View root, int localFieldCount,
            FrameLayout avatarContainer, Space avatarPlaceHolder, TextView btnFirstAction,
            Button btnSecondAction, LinearLayout btnsLayoutContainer,
            ConstraintLayout collapsingToolBarContainer, CoordinatorLayout dashboardScrollableContainer,
            AppBarLayout mainAppbar, CollapsingToolbarLayout mainCollapsing, NestedScrollView scrollContainer,
            TextView subtitle, ImageView toolbarLogo, TextView toolbarTitle, Toolbar toolbarView,
            TextView webSecurityText) {
        super(component, root, localFieldCount);
        this.avatarContainer = avatarContainer;
        this.avatarPlaceHolder = avatarPlaceHolder;
        this.btnFirstAction = btnFirstAction;
        this.btnSecondAction = btnSecondAction;
        this.btnsLayoutContainer = btnsLayoutContainer;
        this.collapsingToolBarContainer = collapsingToolBarContainer;
        this.dashboardScrollableContainer = dashboardScrollableContainer;
        this.mainAppbar = mainAppbar;
        this.mainCollapsing = mainCollapsing;
        this.scrollContainer = scrollContainer;
        this.subtitle = subtitle;
        this.toolbarLogo = toolbarLogo;
        this.toolbarTitle = toolbarTitle;
        this.toolbarView = toolbarView;
        this.webSecurityText = webSecurityText;
    }

    public abstract void setViewModel(BaseScreenViewModel viewModel);
}
