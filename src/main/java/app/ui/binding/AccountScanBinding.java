/*
 * Declares the abstract binding for an account scan screen. It holds final references to the
 * toolbar, the collapsing app bar pieces, a recycler list, a progress bar, title and subtitle
 * texts, spacers and a second-action button, plus a protected view-model slot. The constructor
 * only forwards the component, root and observable count to ViewDataBinding and stores each view.
 * Concrete subclasses implement setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import app.accountprivacy.AccountPrivacyViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public abstract class AccountScanBinding extends ViewDataBinding {

    public final androidx.recyclerview.widget.RecyclerView accountRecyclerView;
    public final FrameLayout avatarContainer;
    public final Space avatarPlaceHolder;
    public final Button btnSecondAction;
    public final androidx.constraintlayout.widget.ConstraintLayout collapsingToolBarContainer;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
    public final AppBarLayout mainAppbar;
    public final CollapsingToolbarLayout mainCollapsing;
    public final ProgressBar progressBar;
    public final TextView scanSubtitle;
    public final TextView scanTitle;
    public final Toolbar toolbar;
    public final Space toolbarEquivalent;
    public final TextView toolbarTitle;
    /**
     * Holds the value given to a subclass's setViewModel; this class never reads it itself.
     */
    protected AccountPrivacyViewModel viewModel;

    /**
     * localFieldCount tells ViewDataBinding how many observables a subclass will register. Each
     * view argument must already be resolved from the inflated layout, because every field is
     * final and assigned only here.
     */
    protected AccountScanBinding(Object bindingComponent, View root, int localFieldCount
            , androidx.recyclerview.widget.RecyclerView accountRecyclerView
            , FrameLayout avatarContainer
            , Space avatarPlaceHolder
            , Button btnSecondAction
            , androidx.constraintlayout.widget.ConstraintLayout collapsingToolBarContainer
            , androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout
            , AppBarLayout mainAppbar
            , CollapsingToolbarLayout mainCollapsing
            , ProgressBar progressBar
            , TextView scanSubtitle
            , TextView scanTitle
            , Toolbar toolbar
            , Space toolbarEquivalent
            , TextView toolbarTitle
    ) {
        super(bindingComponent, root, localFieldCount);
        this.accountRecyclerView = accountRecyclerView;
        this.avatarContainer = avatarContainer;
        this.avatarPlaceHolder = avatarPlaceHolder;
        this.btnSecondAction = btnSecondAction;
        this.collapsingToolBarContainer = collapsingToolBarContainer;
        this.coordinatorLayout = coordinatorLayout;
        this.mainAppbar = mainAppbar;
        this.mainCollapsing = mainCollapsing;
        this.progressBar = progressBar;
        this.scanSubtitle = scanSubtitle;
        this.scanTitle = scanTitle;
        this.toolbar = toolbar;
        this.toolbarEquivalent = toolbarEquivalent;
        this.toolbarTitle = toolbarTitle;
    }

    /**
     * Each concrete layout implements this; the annotation allows null.
     */
    public abstract void setViewModel(@Nullable AccountPrivacyViewModel viewModel);
}
