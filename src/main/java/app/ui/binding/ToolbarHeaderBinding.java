/*
 * Binds a collapsing-toolbar header layout to a BaseScreenViewModel through Android data binding.
 * The public constructor has mapBindings collect the layout's views into an array, which the
 * private constructor hands to DashboardBinding. The view model's observables are watched in 18
 * registration slots. A change in slot N reaches onFieldChange, which sets bit N of mDirtyFlags;
 * setViewModel sets bit 18 and invalidateAll sets bit 19. requestRebind later runs
 * executeBindings, which takes and clears the flags under the lock, re-reads and re-registers each
 * observable whose mask matches, and pushes the values to the views.
 */
package app.ui.binding;

import android.util.SparseIntArray;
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
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import adapters.BaseScreenViewModel;
import adapters.BindingAdapters;
import animation2.ViewColors;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ToolbarHeaderBinding extends DashboardBinding {

    /**
     * No included layouts, so null is handed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps the IDs of views that carry no binding expressions to their index in the mapBindings
     * array; filled in the static block with indices 12, 13 and 14.
     */
    private static final SparseIntArray sViewsWithIds;

    // views
    private final ImageView logoImage;

    /**
     * Pending-work bitmask guarded by synchronized(this). Bits 0 to 17 each mark one changed
     * observable (slot N is bit 1 << N), bit 18 (0x40000) marks a new view model and bit 19
     * (0x80000) a full invalidate. Every mask tested in executeBindings includes bits 18 and 19,
     * so either one refreshes all views.
     */
    private long mDirtyFlags;

    /**
     * Inflation path: mapBindings walks root and returns an array of 15 views, indexed by their
     * binding tags or by sViewsWithIds. The private constructor then unpacks that array.
     */
    public ToolbarHeaderBinding(
            final DataBindingComponent component,
            final View root
    ) {
        this(
                component,
                root,
                ViewDataBinding.mapBindings(
                        component,
                        root,
                        15,
                        sIncludes,
                        sViewsWithIds
                )
        );
    }

    /**
     * Unpacks the array by fixed index, so these indices must agree with the layout and with
     * sViewsWithIds. The 18 passed to super is the number of observable slots (0 to 17) used by
     * updateRegistration. Index 11 goes only into this class's own logoImage field.
     */
    private ToolbarHeaderBinding(
            final DataBindingComponent component,
            final View root,
            final Object[] bindings
    ) {
        super(
                component,
                root,
                18,
                (FrameLayout) bindings[10],
                (Space) bindings[13],
                (TextView) bindings[5],
                (Button) bindings[6],
                (LinearLayout) bindings[14],
                (ConstraintLayout) bindings[2],
                (CoordinatorLayout) bindings[0],
                (AppBarLayout) bindings[1],
                (CollapsingToolbarLayout) bindings[12],
                (NestedScrollView) bindings[7],
                (TextView) bindings[4],
                null,
                (TextView) bindings[9],
                (Toolbar) bindings[8],
                (TextView) bindings[3]
        );
        // Set to all ones here, then replaced by invalidateAll at the end of the constructor with
        // bit 19 alone.
        this.mDirtyFlags = -1L;
        // Clears the binding tags that mapBindings read to locate each view; setRootTag below then
        // attaches this binding to the root view.
        this.avatarContainer.setTag(null);
        this.btnFirstAction.setTag(null);
        this.btnSecondAction.setTag(null);
        this.collapsingToolBarContainer.setTag(null);
        this.dashboardScrollableContainer.setTag(null);
        this.mainAppbar.setTag(null);
        this.logoImage = ((ImageView) bindings[11]);
        this.logoImage.setTag(null);
        this.scrollContainer.setTag(null);
        this.subtitle.setTag(null);
        this.toolbarTitle.setTag(null);
        this.toolbarView.setTag(null);
        this.webSecurityText.setTag(null);
        this.setRootTag(root);
        // Schedules the first executeBindings pass; bit 19 matches every mask there.
        this.invalidateAll();
    }

    /**
     * Runs on the rebind pass. It swaps the flag word for zero under the lock, so observable
     * changes arriving during the pass set fresh bits for a later pass. It then computes each
     * value whose mask hits and writes only the views guarded by those same masks. Values whose
     * mask misses stay at 0 or null but are never written.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once, so the whole pass works against one view model even if setViewModel runs
        // meanwhile.
        final BaseScreenViewModel screenViewModel = this.viewModelHolder;
        // Initialized here because the alpha branch below has no else. With bit 15 set but a null
        // view model or observable, alpha stays 0.0f, making the four views it is applied to fully
        // transparent.
        float alpha = 0.0f;
        int secondActionVisibility;
        int backgroundColor;
        int statusDescriptionColor;
        int iconTint;
        String statusDescription;
        int toolbarTitleColor;
        AppBarLayout.OnOffsetChangedListener offsetChangedListener;
        float logoAlpha;
        int headerVisibility;
        int firstActionVisibility;
        int logoVisibility;
        int collapsedIconRes;
        String firstActionText;
        int toolbarBkgColor;
        View.OnClickListener clickListener;
        String secondActionText;
        int subtitleMaxLines;
        String statusText;
        // 0xFFFFF spans bits 0 to 19. When none of them is set, the else branch zeroes every value
        // and none of the guarded writes below runs.
        if ((0xFFFFFL & dirtyFlags) != 0x0L) {
            // Mask 0xC0001 is slot 0 plus bits 18 and 19. The same pattern, 0xC0000 plus 1 << N,
            // guards each slot N below; for example, slot 16 gives 0xD0000 and slot 17 gives
            // 0xE0000.
            if ((dirtyFlags & 0xC0001L) != 0x0L) {
                final ObservableInt viewModelCollapsedIconRes;
                if (screenViewModel != null) {
                    viewModelCollapsedIconRes = screenViewModel.getElevation();
                }
                else {
                    viewModelCollapsedIconRes = null;
                }
                // Re-registers slot 0 on the current observable. A null argument drops the
                // previous listener, so replacing the view model also stops updates from the old
                // one.
                this.updateRegistration(0, viewModelCollapsedIconRes);
                if (viewModelCollapsedIconRes != null) {
                    collapsedIconRes = viewModelCollapsedIconRes.get();
                }
                else {
                    // No view model or no observable yields 0, which is still passed to
                    // ViewColors.setTextTint below.
                    collapsedIconRes = 0;
                }
            }
            else {
                collapsedIconRes = 0;
            }
            if ((dirtyFlags & 0xC0002L) != 0x0L) {
                final ObservableField<String> viewModelFirstActionText;
                if (screenViewModel != null) {
                    viewModelFirstActionText = screenViewModel.getTitleText();
                }
                else {
                    viewModelFirstActionText = null;
                }
                this.updateRegistration(1, viewModelFirstActionText);
                if (viewModelFirstActionText != null) {
                    firstActionText = viewModelFirstActionText.get();
                }
                else {
                    firstActionText = null;
                }
            }
            else {
                firstActionText = null;
            }
            if ((dirtyFlags & 0xC0004L) != 0x0L) {
                final ObservableInt viewModelSecondActionVisibility;
                if (screenViewModel != null) {
                    viewModelSecondActionVisibility = screenViewModel.getSubtitleVisibility();
                }
                else {
                    viewModelSecondActionVisibility = null;
                }
                this.updateRegistration(2, viewModelSecondActionVisibility);
                if (viewModelSecondActionVisibility != null) {
                    secondActionVisibility = viewModelSecondActionVisibility.get();
                }
                else {
                    secondActionVisibility = 0;
                }
            }
            else {
                secondActionVisibility = 0;
            }
            if ((dirtyFlags & 0xC0008L) != 0x0L) {
                final ObservableInt viewModelToolbarBkgColor;
                if (screenViewModel != null) {
                    viewModelToolbarBkgColor = screenViewModel.toolbarBackgroundColor;
                }
                else {
                    viewModelToolbarBkgColor = null;
                }
                this.updateRegistration(3, viewModelToolbarBkgColor);
                // This observable holds a color resource ID; 0 means none.
                final int toolbarBkgColorRes = viewModelToolbarBkgColor != null ? viewModelToolbarBkgColor.get() : 0;
                // The ID is resolved against the root view's context. An ID of 0 skips the lookup
                // and yields color 0, which convertColorToDrawable below turns into a fully
                // transparent toolbar background.
                toolbarBkgColor = toolbarBkgColorRes != 0 ? ContextCompat.getColor(this.getRoot().getContext(), toolbarBkgColorRes) : 0;
            }
            else {
                toolbarBkgColor = 0;
            }
            if ((dirtyFlags & 0xC0010L) != 0x0L) {
                final ObservableInt viewModelBackgroundColor;
                if (screenViewModel != null) {
                    viewModelBackgroundColor = screenViewModel.getBackgroundColor();
                }
                else {
                    viewModelBackgroundColor = null;
                }
                this.updateRegistration(4, viewModelBackgroundColor);
                final int backgroundColorRes = viewModelBackgroundColor != null ? viewModelBackgroundColor.get() : 0;
                // Same resource-to-color resolution as the toolbar background, applied later to
                // scrollContainer's background.
                backgroundColor = backgroundColorRes != 0 ? ContextCompat.getColor(this.getRoot().getContext(), backgroundColorRes) : 0;
            }
            else {
                backgroundColor = 0;
            }
            if ((dirtyFlags & 0xC0020L) != 0x0L) {
                final ObservableInt viewModelStatusDescriptionColor;
                if (screenViewModel != null) {
                    viewModelStatusDescriptionColor = screenViewModel.getNeutralColor();
                }
                else {
                    viewModelStatusDescriptionColor = null;
                }
                this.updateRegistration(5, viewModelStatusDescriptionColor);
                // Unlike the three colors resolved through ContextCompat in this method, this int
                // is passed on unconverted to BindingAdapters.setTextColorRes.
                if (viewModelStatusDescriptionColor != null) {
                    statusDescriptionColor = viewModelStatusDescriptionColor.get();
                }
                else {
                    statusDescriptionColor = 0;
                }
            }
            else {
                statusDescriptionColor = 0;
            }
            if ((dirtyFlags & 0xC0040L) != 0x0L) {
                final ObservableField<String> viewModelStatusDescription;
                if (screenViewModel != null) {
                    viewModelStatusDescription = screenViewModel.getActionText();
                }
                else {
                    viewModelStatusDescription = null;
                }
                this.updateRegistration(6, viewModelStatusDescription);
                if (viewModelStatusDescription != null) {
                    statusDescription = viewModelStatusDescription.get();
                }
                else {
                    statusDescription = null;
                }
            }
            else {
                statusDescription = null;
            }
            if ((dirtyFlags & 0xC0080L) != 0x0L) {
                final ObservableInt viewModelToolbarTitleColor;
                if (screenViewModel != null) {
                    viewModelToolbarTitleColor = screenViewModel.toolbarTextColor;
                }
                else {
                    viewModelToolbarTitleColor = null;
                }
                this.updateRegistration(7, viewModelToolbarTitleColor);
                final int toolbarTitleColorRes = viewModelToolbarTitleColor != null ? viewModelToolbarTitleColor.get() : 0;
                // Resolved the same way as the backgrounds. A 0 ID gives text color 0, which
                // setTextColor renders fully transparent.
                toolbarTitleColor = toolbarTitleColorRes != 0 ? ContextCompat.getColor(this.getRoot().getContext(), toolbarTitleColorRes) : 0;
            }
            else {
                toolbarTitleColor = 0;
            }
            if ((dirtyFlags & 0xC0100L) != 0x0L) {
                final ObservableFloat viewModelLogoAlpha;
                if (screenViewModel != null) {
                    viewModelLogoAlpha = screenViewModel.getTitleAlpha();
                }
                else {
                    viewModelLogoAlpha = null;
                }
                this.updateRegistration(8, viewModelLogoAlpha);
                if (viewModelLogoAlpha != null) {
                    logoAlpha = viewModelLogoAlpha.get();
                }
                else {
                    logoAlpha = 0.0f;
                }
            }
            else {
                logoAlpha = 0.0f;
            }
            if ((dirtyFlags & 0xC0200L) != 0x0L) {
                final ObservableField<View.OnClickListener> viewModelClickListener;
                if (screenViewModel != null) {
                    viewModelClickListener = screenViewModel.getActionClickListener();
                }
                else {
                    viewModelClickListener = null;
                }
                this.updateRegistration(9, viewModelClickListener);
                if (viewModelClickListener != null) {
                    clickListener = viewModelClickListener.get();
                }
                else {
                    clickListener = null;
                }
            }
            else {
                clickListener = null;
            }
            if ((dirtyFlags & 0xC0400L) != 0x0L) {
                final ObservableInt viewModelLogoVisibility;
                if (screenViewModel != null) {
                    viewModelLogoVisibility = screenViewModel.getContentVisibility();
                }
                else {
                    viewModelLogoVisibility = null;
                }
                this.updateRegistration(10, viewModelLogoVisibility);
                if (viewModelLogoVisibility != null) {
                    logoVisibility = viewModelLogoVisibility.get();
                }
                else {
                    logoVisibility = 0;
                }
            }
            else {
                logoVisibility = 0;
            }
            if ((dirtyFlags & 0xC0800L) != 0x0L) {
                final ObservableInt viewModelFirstActionVisibility;
                if (screenViewModel != null) {
                    viewModelFirstActionVisibility = screenViewModel.getNavigationVisibility();
                }
                else {
                    viewModelFirstActionVisibility = null;
                }
                this.updateRegistration(11, viewModelFirstActionVisibility);
                if (viewModelFirstActionVisibility != null) {
                    firstActionVisibility = viewModelFirstActionVisibility.get();
                }
                else {
                    firstActionVisibility = 0;
                }
            }
            else {
                firstActionVisibility = 0;
            }
            if ((dirtyFlags & 0xC1000L) != 0x0L) {
                final ObservableInt viewModelSubtitleMaxLines;
                if (screenViewModel != null) {
                    viewModelSubtitleMaxLines = screenViewModel.getTitleMaxLines();
                }
                else {
                    viewModelSubtitleMaxLines = null;
                }
                this.updateRegistration(12, viewModelSubtitleMaxLines);
                if (viewModelSubtitleMaxLines != null) {
                    subtitleMaxLines = viewModelSubtitleMaxLines.get();
                }
                else {
                    subtitleMaxLines = 0;
                }
            }
            else {
                subtitleMaxLines = 0;
            }
            // The offset listener is read directly rather than through an observable, so it has no
            // slot. It is refreshed only by bit 18 or 19, and is null when there is no view model.
            if ((dirtyFlags & 0xC0000L) != 0x0L && screenViewModel != null) {
                offsetChangedListener = screenViewModel.getOffsetListener();
            }
            else {
                offsetChangedListener = null;
            }
            if ((dirtyFlags & 0xC2000L) != 0x0L) {
                final ObservableField<String> viewModelSecondActionText;
                if (screenViewModel != null) {
                    viewModelSecondActionText = screenViewModel.getSubtitleText();
                }
                else {
                    viewModelSecondActionText = null;
                }
                this.updateRegistration(13, viewModelSecondActionText);
                if (viewModelSecondActionText != null) {
                    secondActionText = viewModelSecondActionText.get();
                }
                else {
                    secondActionText = null;
                }
            }
            else {
                secondActionText = null;
            }
            // Kept in a local so the same mask result guards both the flag update and the
            // visibility choice below.
            final long headerVisibleDirty = dirtyFlags & 0xC4000L;
            if (headerVisibleDirty != 0x0L) {
                final ObservableBoolean viewModelHeaderVisible;
                if (screenViewModel != null) {
                    viewModelHeaderVisible = screenViewModel.getToolbarVisible();
                }
                else {
                    viewModelHeaderVisible = null;
                }
                this.updateRegistration(14, viewModelHeaderVisible);
                final boolean headerVisible;
                if (viewModelHeaderVisible != null) {
                    headerVisible = viewModelHeaderVisible.get();
                }
                else {
                    headerVisible = false;
                }
                if (headerVisibleDirty != 0x0L) {
                    // Adds bit 21 (0x200000) when the header is visible and bit 20 (0x100000) when
                    // it is not.
                    dirtyFlags |= headerVisible ? 2097152L : 1048576L;
                }
                // 8 hides the header views (View.GONE)
                if (!headerVisible) {
                    headerVisibility = 8;
                }
                else {
                    headerVisibility = 0;
                }
            }
            else {
                headerVisibility = 0;
            }
            // There is no else here: alpha keeps its 0.0f default when the view model or
            // observable is null.
            if ((dirtyFlags & 0xC8000L) != 0x0L) {
                final ObservableFloat viewModelAlpha;
                if (screenViewModel != null) {
                    viewModelAlpha = screenViewModel.getToolbarAlpha();
                }
                else {
                    viewModelAlpha = null;
                }
                this.updateRegistration(15, viewModelAlpha);
                if (viewModelAlpha != null) {
                    alpha = viewModelAlpha.get();
                }
            }
            // The string read here is written to both toolbarTitle and webSecurityText below.
            if ((0xD0000L & dirtyFlags) != 0x0L) {
                final ObservableField<String> viewModelStatusText;
                if (screenViewModel != null) {
                    viewModelStatusText = screenViewModel.getHintText();
                }
                else {
                    viewModelStatusText = null;
                }
                this.updateRegistration(16, viewModelStatusText);
                if (viewModelStatusText != null) {
                    statusText = viewModelStatusText.get();
                }
                else {
                    statusText = null;
                }
            }
            else {
                statusText = null;
            }
            // The slot 17 int is handed unconverted to BindingAdapters.setCompoundDrawablesTint
            // for the toolbar title's drawables.
            if ((0xE0000L & dirtyFlags) != 0x0L) {
                final ObservableInt viewModelIconTint;
                if (screenViewModel != null) {
                    viewModelIconTint = screenViewModel.transparentColor;
                }
                else {
                    viewModelIconTint = null;
                }
                this.updateRegistration(17, viewModelIconTint);
                if (viewModelIconTint != null) {
                    iconTint = viewModelIconTint.get();
                }
                else {
                    iconTint = 0;
                }
            }
            else {
                iconTint = 0;
            }
        }
        else {
            offsetChangedListener = null;
            secondActionText = null;
            clickListener = null;
            firstActionText = null;
            statusDescription = null;
            statusText = null;
            firstActionVisibility = 0;
            logoVisibility = 0;
            subtitleMaxLines = 0;
            backgroundColor = 0;
            statusDescriptionColor = 0;
            alpha = 0.0f;
            logoAlpha = 0.0f;
            secondActionVisibility = 0;
            headerVisibility = 0;
            toolbarBkgColor = 0;
            toolbarTitleColor = 0;
            iconTint = 0;
            collapsedIconRes = 0;
        }
        // One visibility value, 8 (GONE) or 0 (VISIBLE), is applied to avatarContainer, mainAppbar
        // and toolbarView together.
        if ((dirtyFlags & 0xC4000L) != 0x0L) {
            this.avatarContainer.setVisibility(headerVisibility);
            this.mainAppbar.setVisibility(headerVisibility);
            this.toolbarView.setVisibility(headerVisibility);
        }
        // The slot 9 listener goes to three views; when it is null, null is still passed to
        // BindingAdapters.setOnClick for each.
        if ((dirtyFlags & 0xC0200L) != 0x0L) {
            BindingAdapters.setOnClick(this.btnFirstAction, clickListener);
            BindingAdapters.setOnClick(this.btnSecondAction, clickListener);
            BindingAdapters.setOnClick(this.collapsingToolBarContainer, clickListener);
        }
        // View.setAlpha exists from API level 11, hence the build SDK check. The slot 15 alpha is
        // shared by both buttons, the subtitle and webSecurityText.
        if ((dirtyFlags & 0xC8000L) != 0x0L && ViewDataBinding.getBuildSdkInt() >= 11) {
            this.btnFirstAction.setAlpha(alpha);
            this.btnSecondAction.setAlpha(alpha);
            this.subtitle.setAlpha(alpha);
            this.webSecurityText.setAlpha(alpha);
        }
        if ((dirtyFlags & 0xC0002L) != 0x0L) {
            // The data binding text adapter compares against the current text and skips the call
            // when they are equal.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnFirstAction, firstActionText);
        }
        if ((dirtyFlags & 0xC0800L) != 0x0L) {
            this.btnFirstAction.setVisibility(firstActionVisibility);
        }
        if ((dirtyFlags & 0xC2000L) != 0x0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnSecondAction, secondActionText);
        }
        if ((dirtyFlags & 0xC0004L) != 0x0L) {
            this.btnSecondAction.setVisibility(secondActionVisibility);
        }
        // Installs the listener chosen at the offset step; it is null when there is no view model.
        if ((0xC0000L & dirtyFlags) != 0x0L) {
            BindingAdapters.setAppBarOffsetListener(this.mainAppbar, offsetChangedListener);
        }
        // logoImage takes its own alpha from slot 8, separate from the slot 15 alpha used by the
        // four views above.
        if ((0xC0100L & dirtyFlags) != 0x0L && ViewDataBinding.getBuildSdkInt() >= 11) {
            this.logoImage.setAlpha(logoAlpha);
        }
        if ((0xC0400L & dirtyFlags) != 0x0L) {
            this.logoImage.setVisibility(logoVisibility);
        }
        if ((dirtyFlags & 0xC0010L) != 0x0L) {
            // The resolved color int becomes a ColorDrawable for scrollContainer's background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.scrollContainer, androidx.databinding.adapters.Converters.convertColorToDrawable(backgroundColor));
        }
        if ((dirtyFlags & 0xC0020L) != 0x0L) {
            BindingAdapters.setTextColorRes(this.subtitle, statusDescriptionColor);
        }
        if ((0xC1000L & dirtyFlags) != 0x0L) {
            // Receives 0 when there is no view model or observable.
            this.subtitle.setMaxLines(subtitleMaxLines);
        }
        if ((dirtyFlags & 0xC0040L) != 0x0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, statusDescription);
        }
        if ((dirtyFlags & 0xC0001L) != 0x0L) {
            // The slot 0 int drives the toolbar title's text tint through ViewColors.setTextTint.
            ViewColors.setTextTint(this.toolbarTitle, collapsedIconRes);
        }
        if ((0xE0000L & dirtyFlags) != 0x0L) {
            BindingAdapters.setCompoundDrawablesTint(this.toolbarTitle, iconTint);
        }
        if ((0xD0000L & dirtyFlags) != 0x0L) {
            // A single string from slot 16 feeds both text views.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitle, statusText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.webSecurityText, statusText);
        }
        if ((0xC0080L & dirtyFlags) != 0x0L) {
            this.toolbarTitle.setTextColor(toolbarTitleColor);
        }
        if ((dirtyFlags & 0xC0008L) != 0x0L) {
            // Toolbar background from the slot 3 color resolved above, transparent when the
            // resource ID was 0.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbarView, androidx.databinding.adapters.Converters.convertColorToDrawable(toolbarBkgColor));
        }
    }

    /**
     * Replaces the flag word with bit 19 alone rather than OR-ing it in. Because every mask
     * includes bit 19, this still refreshes all views, and requestRebind schedules the pass.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 524288L;
        }
        this.requestRebind();
    }

    /**
     * True while any bit is set, which covers changes recorded since the last pass took the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Handles slot 15. fieldId 0 is the whole-value change an Observable type reports when its
     * value is set. It sets 0x8000 (1 << 15) and returns true so the binding requests a rebind;
     * any other fieldId is ignored and returns false.
     */
    private boolean onChangeViewModelAlpha(final ObservableFloat viewModelAlpha, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 9: a whole-value change of the click listener sets 0x200 (1 << 9).
     */
    private boolean onChangeViewModelClickListener(final ObservableField<View.OnClickListener> viewModelClickListener, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x200L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 0: sets 0x1 on a whole-value change, refreshing the title tint on the next pass.
     */
    private boolean onChangeViewModelCollapsedIconRes(final ObservableInt viewModelCollapsedIconRes, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 1: sets 0x2, which re-reads the first button's text.
     */
    private boolean onChangeViewModelFirstActionText(final ObservableField<String> viewModelFirstActionText, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 11: sets 0x800 (1 << 11), which re-reads the first button's visibility.
     */
    private boolean onChangeViewModelFirstActionVisibility(final ObservableInt viewModelFirstActionVisibility, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x800L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 4: sets 0x10, which re-resolves the scroll container's background color.
     */
    private boolean onChangeViewModelBackgroundColor(final ObservableInt viewModelBackgroundColor, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 14: sets 0x4000, which re-reads the header visibility shared by three views.
     */
    private boolean onChangeViewModelHeaderVisible(final ObservableBoolean viewModelHeaderVisible, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 10: sets 0x400, which re-reads logoImage's visibility.
     */
    private boolean onChangeViewModelLogoVisibility(final ObservableInt viewModelLogoVisibility, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x400L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 6: sets 0x40, which re-reads the subtitle text.
     */
    private boolean onChangeViewModelStatusDescription(final ObservableField<String> viewModelStatusDescription, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 5: sets 0x20, which re-reads the subtitle color value.
     */
    private boolean onChangeViewModelStatusDescriptionColor(final ObservableInt viewModelStatusDescriptionColor, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 16: sets 0x10000, which re-reads the text shown in toolbarTitle and webSecurityText.
     */
    private boolean onChangeViewModelStatusText(final ObservableField<String> viewModelStatusText, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 8: sets 0x100, which re-reads logoImage's alpha.
     */
    private boolean onChangeViewModelLogoAlpha(final ObservableFloat viewModelLogoAlpha, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x100L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 17: sets 0x20000, which re-reads the compound drawable tint.
     */
    private boolean onChangeViewModelIconTint(final ObservableInt viewModelIconTint, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 3: sets 0x8, which re-resolves the toolbar background color.
     */
    private boolean onChangeViewModelToolbarBkgColor(final ObservableInt viewModelToolbarBkgColor, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 7: sets 0x80, which re-resolves the toolbar title's text color.
     */
    private boolean onChangeViewModelToolbarTitleColor(final ObservableInt viewModelToolbarTitleColor, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 13: sets 0x2000, which re-reads the second button's text.
     */
    private boolean onChangeViewModelSecondActionText(final ObservableField<String> viewModelSecondActionText, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 2: sets 0x4, which re-reads the second button's visibility.
     */
    private boolean onChangeViewModelSecondActionVisibility(final ObservableInt viewModelSecondActionVisibility, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 12: sets 0x1000, which re-reads the subtitle's maximum line count.
     */
    private boolean onChangeViewModelSubtitleMaxLines(final ObservableInt viewModelSubtitleMaxLines, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by registration slot, the first argument passed to updateRegistration in
     * executeBindings. Each case casts to that slot's observable type. An unknown slot returns
     * false, so no rebind follows.
     */
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            default: {
                return false;
            }
            case 17: {
                return this.onChangeViewModelIconTint((ObservableInt)object, fieldId);
            }
            case 16: {
                return this.onChangeViewModelStatusText((ObservableField<String>)object, fieldId);
            }
            case 15: {
                return this.onChangeViewModelAlpha((ObservableFloat)object, fieldId);
            }
            case 14: {
                return this.onChangeViewModelHeaderVisible((ObservableBoolean)object, fieldId);
            }
            case 13: {
                return this.onChangeViewModelSecondActionText((ObservableField<String>)object, fieldId);
            }
            case 12: {
                return this.onChangeViewModelSubtitleMaxLines((ObservableInt)object, fieldId);
            }
            case 11: {
                return this.onChangeViewModelFirstActionVisibility((ObservableInt)object, fieldId);
            }
            case 10: {
                return this.onChangeViewModelLogoVisibility((ObservableInt)object, fieldId);
            }
            case 9: {
                return this.onChangeViewModelClickListener((ObservableField<View.OnClickListener>)object, fieldId);
            }
            case 8: {
                return this.onChangeViewModelLogoAlpha((ObservableFloat)object, fieldId);
            }
            case 7: {
                return this.onChangeViewModelToolbarTitleColor((ObservableInt)object, fieldId);
            }
            case 6: {
                return this.onChangeViewModelStatusDescription((ObservableField<String>)object, fieldId);
            }
            case 5: {
                return this.onChangeViewModelStatusDescriptionColor((ObservableInt)object, fieldId);
            }
            case 4: {
                return this.onChangeViewModelBackgroundColor((ObservableInt)object, fieldId);
            }
            case 3: {
                return this.onChangeViewModelToolbarBkgColor((ObservableInt)object, fieldId);
            }
            case 2: {
                return this.onChangeViewModelSecondActionVisibility((ObservableInt)object, fieldId);
            }
            case 1: {
                return this.onChangeViewModelFirstActionText((ObservableField<String>)object, fieldId);
            }
            case 0: {
                return this.onChangeViewModelCollapsedIconRes((ObservableInt)object, fieldId);
            }
        }
    }

    /**
     * Stores the model in the inherited viewModelHolder before setting bit 18. The next
     * executeBindings pass then reads the new model and, since every mask contains 0x40000,
     * re-reads and re-registers every slot. notifyPropertyChanged(9) uses the same variable ID
     * that setVariable accepts.
     */
    public void setViewModel(final BaseScreenViewModel screenViewModel) {
        this.viewModelHolder = screenViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x40000L;
        }
        this.notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Generic entry point: only variable ID 9 is accepted and cast to BaseScreenViewModel, and a
     * wrong type throws ClassCastException. Any other ID returns false and changes nothing.
     */
    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean b = true;
        if (9 == variableId) {
            this.setViewModel((BaseScreenViewModel)variable);
        }
        else {
            b = false;
        }
        return b;
    }

    static {
        // Views with IDs but no binding expressions get fixed indices 12, 13 and 14 in the
        // mapBindings array. The private constructor casts these to CollapsingToolbarLayout, Space
        // and LinearLayout.
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(com.chilisecurity.security.R.id.main_collapsing, 12);
        ToolbarHeaderBinding.sViewsWithIds.put(com.chilisecurity.security.R.id.avatarPlaceHolder, 13);
        ToolbarHeaderBinding.sViewsWithIds.put(com.chilisecurity.security.R.id.btnsLayoutContainer, 14);
    }
}
