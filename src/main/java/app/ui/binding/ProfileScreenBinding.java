/*
 * Binds an AccountPrivacyViewModel to a screen with a collapsing app bar, toolbar, account list,
 * action button, progress bar, texts and an included banner layout. The public constructor
 * collects 15 views through mapBindings and the static tables, hands them to AccountScanBinding
 * and starts fully dirty. Each of the 13 observables read from the view model owns one bit of
 * mDirtyFlags, set by onFieldChange; setViewModel sets 0x2000 and invalidateAll 0x4000.
 * executeBindings takes and clears these bits under the lock, reads and re-registers only the
 * matching observables, updates the views, then runs the banner's binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.chilisecurity.security.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ProfileScreenBinding extends AccountScanBinding {
    /**
     * Tells mapBindings that slot 10 holds the banner_upsell layout included inside the view at
     * slot 1; filled in the static block.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps layout ids to array slots 11 to 14 for views located by id rather than through a
     * binding expression.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bits 0x1 to 0x1000 stand for observable slots 0 to 12, 0x2000 for a new view model and
     * 0x4000 for invalidateAll; every read and write happens under synchronized(this). It starts
     * as -1, all bits set, until the constructor's invalidateAll replaces it with 0x4000.
     */
    private long mDirtyFlags = -1;

    /**
     * Binding of the included banner layout, taken from slot 10; its pending state, invalidation
     * and execution are chained to this binding.
     */
    private final BannerBinding mContainedBinding;

    /**
     * The array from mapBindings has 15 entries, one per slot cast in the private constructor and
     * named in the static tables.
     */
    public ProfileScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private ProfileScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // 13 is the number of observable slots this binding registers, 0 to 12 in executeBindings;
        // each cast must match the view type at its slot, e.g. slot 0 is the CoordinatorLayout
        // root and slot 9 the RecyclerView.
        super(bindingComponent, root, 13
                , (RecyclerView) bindings[9]
                , (FrameLayout) bindings[14]
                , (Space) bindings[13]
                , (Button) bindings[4]
                , (ConstraintLayout) bindings[2]
                , (CoordinatorLayout) bindings[0]
                , (AppBarLayout) bindings[1]
                , (CollapsingToolbarLayout) bindings[11]
                , (ProgressBar) bindings[6]
                , (TextView) bindings[5]
                , (TextView) bindings[3]
                , (Toolbar) bindings[7]
                , (Space) bindings[12]
                , (TextView) bindings[8]
        );
        // Tags are reset only on the views that receive values in executeBindings; the views in
        // slots 11 to 14 are left untouched.
        this.accountRecyclerView.setTag(null);
        this.btnSecondAction.setTag(null);
        this.collapsingToolBarContainer.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.mainAppbar.setTag(null);
        // Registers the banner binding with the base class as a child of this binding.
        this.mContainedBinding = (BannerBinding) bindings[10];
        setContainedBinding(this.mContainedBinding);
        this.progressBar.setTag(null);
        this.scanSubtitle.setTag(null);
        this.scanTitle.setTag(null);
        this.toolbar.setTag(null);
        this.toolbarTitle.setTag(null);
        // Stores this binding on the root view, then marks everything dirty so the first pass
        // fills every view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own flags are read under the same lock every writer of mDirtyFlags uses; with clean
        // flags the screen still reports pending work when the banner has some.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mContainedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x4000 is part of every mask in executeBindings, so the
            // next pass refreshes all views and any single bits already set are covered anyway.
            mDirtyFlags = 16384L;
        }
        // The banner is invalidated too, and requestRebind then schedules the pass.
        mContainedBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 9 is accepted and goes to setViewModel; any other id returns false and
        // changes nothing.
        boolean variableSet = true;
        if (9 == variableId) {
            setViewModel((app.accountprivacy.AccountPrivacyViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each localFieldId is the slot given to updateRegistration in executeBindings, e.g. slot
        // 6 is viewModel.loading, and its handler owns bit 1 << slot, so slot 6 gives 0x40;
        // unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelScanItems((androidx.databinding.ObservableList<app.accountprivacy.AccountItemViewModel>) object, fieldId);
            case 1 :
                return onChangeViewModelToolbarBackgroundColor((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelAccentColor((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeViewModelSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelToolbarTextColor((androidx.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onChangeViewModelActionClickListener((androidx.databinding.ObservableField<android.view.View.OnClickListener>) object, fieldId);
            case 6 :
                return onChangeViewModelLoading((androidx.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewModelScanned((androidx.databinding.ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeViewModelTitleMaxLines((androidx.databinding.ObservableInt) object, fieldId);
            case 9 :
                return onChangeViewModelActionText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewModelSubtitleText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeViewModelToolbarAlpha((androidx.databinding.ObservableFloat) object, fieldId);
            case 12 :
                return onChangeViewModelHintText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }

    /**
     * Each handler marks its bit only when fieldId is 0 and returns true so the base class
     * schedules a rebind; other field ids return false and leave the flags alone. Bit 0x1, slot 0:
     * the list handed to the account RecyclerView.
     */
    private boolean onChangeViewModelScanItems(androidx.databinding.ObservableList<app.accountprivacy.AccountItemViewModel> ViewModelAccounts, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2, slot 1: the toolbar background color.
     */
    private boolean onChangeViewModelToolbarBackgroundColor(androidx.databinding.ObservableInt ViewModelMToolbarBkgColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4, slot 2: the action button text color.
     */
    private boolean onChangeViewModelAccentColor(androidx.databinding.ObservableInt ViewModelSecondActionTextColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8, slot 3: the toolbarTitle text.
     */
    private boolean onChangeViewModelSubtitle(androidx.databinding.ObservableField<java.lang.String> ViewModelShortStatusText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10, slot 4: the toolbarTitle text color.
     */
    private boolean onChangeViewModelToolbarTextColor(androidx.databinding.ObservableInt ViewModelMToolbarTitleColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20, slot 5: the click listener of both the action button and the collapsing toolbar
     * container.
     */
    private boolean onChangeViewModelActionClickListener(androidx.databinding.ObservableField<android.view.View.OnClickListener> ViewModelClickListener, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40, slot 6: the progress bar visibility.
     */
    private boolean onChangeViewModelLoading(androidx.databinding.ObservableBoolean ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80, slot 7: the enabled state of the action button.
     */
    private boolean onChangeViewModelScanned(androidx.databinding.ObservableBoolean ViewModelSecondActionEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100, slot 8: the max lines of scanSubtitle.
     */
    private boolean onChangeViewModelTitleMaxLines(androidx.databinding.ObservableInt ViewModelSubtitleMaxLines, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200, slot 9: the scanSubtitle text.
     */
    private boolean onChangeViewModelActionText(androidx.databinding.ObservableField<java.lang.String> ViewModelStatusDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400, slot 10: the action button text.
     */
    private boolean onChangeViewModelSubtitleText(androidx.databinding.ObservableField<java.lang.String> ViewModelSecondActionText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800, slot 11: the alpha of the collapsing toolbar container.
     */
    private boolean onChangeViewModelToolbarAlpha(androidx.databinding.ObservableFloat ViewModelAlpha, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x1000, slot 12: the scanTitle text.
     */
    private boolean onChangeViewModelHintText(androidx.databinding.ObservableField<java.lang.String> ViewModelGetStatusText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(app.accountprivacy.AccountPrivacyViewModel ViewModel) {
        // The field is set before the flag and the rebind request so the next pass reads the new
        // model; bit 0x2000 is in every mask, so every observable is read again from it and
        // re-registered, which moves each slot's listener off the old model's observable.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        // Notifies listeners of this binding for property id 9, the same id setVariable accepts.
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared in one locked step, so a change arriving while views are
        // updated sets a fresh bit and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the view model or one of its observables
        // is null, e.g. with no view model the progress bar is GONE, the action button disabled
        // and the texts null.
        android.view.View.OnClickListener viewModelActionClickListenerGet = null;
        androidx.databinding.ObservableList<app.accountprivacy.AccountItemViewModel> viewModelScanItems = null;
        androidx.databinding.ObservableBoolean viewModelLoading = null;
        boolean viewModelLoadingGet = false;
        java.lang.String viewModelActionTextGet = null;
        AppBarLayout.OnOffsetChangedListener viewModelAppBarOffsetListener = null;
        app.accountprivacy.AccountPrivacyViewModel viewModel = this.viewModel;
        java.lang.String viewModelSubtitleTextGet = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarTextColorInt0 = 0;
        androidx.databinding.ObservableBoolean viewModelScanned = null;
        float viewModelToolbarAlphaGet = 0.0f;
        androidx.databinding.ObservableInt viewModelToolbarTextColor = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelSubtitle = null;
        int viewModelAccentColorInt1 = 0;
        java.lang.String viewModelHintTextGet = null;
        int viewModelTitleMaxLinesInt0 = 0;
        java.lang.String viewModelSubtitleGet = null;
        banner.model.BannerModel viewModelAppBannerModel = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarBackgroundColorInt0 = 0;
        androidx.databinding.ObservableInt viewModelToolbarBackgroundColor = null;
        int viewModelLoadingInt8Int0 = 0;
        androidx.databinding.ObservableInt viewModelAccentColor = null;
        boolean viewModelScannedGet = false;
        androidx.databinding.ObservableField<android.view.View.OnClickListener> viewModelActionClickListener = null;
        androidx.databinding.ObservableInt viewModelTitleMaxLines = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelActionText = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelSubtitleText = null;
        androidx.databinding.ObservableFloat viewModelToolbarAlpha = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelHintText = null;

        // 0x7fff covers bits 0x1 to 0x4000, so the reads run when anything is dirty; each inner
        // mask is one slot's bit plus 0x2000 and 0x4000, e.g. 0x6001 for the account list.
        if ((dirtyFlags & 0x7fffL) != 0) {


            if ((dirtyFlags & 0x6001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.scanItems
                        viewModelScanItems = viewModel.getScanItems();
                    }
                    // Registration runs even for null, so slot 0 follows whichever list the
                    // current view model holds, and a null list leaves the slot with nothing to
                    // observe.
                    updateRegistration(0, viewModelScanItems);
            }
            // Mask 0x6000 has no observable bit: the app bar offset listener and the banner model
            // are read only for a new view model or after invalidateAll, so changes to them alone
            // trigger no rebind.
            if ((dirtyFlags & 0x6000L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getAppBarOffsetListener(context)
                        viewModelAppBarOffsetListener = viewModel.createBehavior(getRoot().getContext());
                        // read viewModel.upsellBanner
                        viewModelAppBannerModel = viewModel.getUpsellBanner();
                    }
            }
            // The view model's toolbarBackgroundColor holds a color resource id, which is turned into a
            // color int below against the root's context.
            if ((dirtyFlags & 0x6002L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.toolbarBackgroundColor
                        viewModelToolbarBackgroundColor = viewModel.toolbarBackgroundColor;
                    }
                    updateRegistration(1, viewModelToolbarBackgroundColor);


                    // Without an observable the value stays 0; 0 is kept as 0 and never passed to
                    // ContextCompat.getColor, while any other value is treated as a color resource
                    // id and resolved to its color int.
                    if (viewModelToolbarBackgroundColor != null) {
                        // read viewModel.toolbarBackgroundColor.get()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarBackgroundColorInt0 = viewModelToolbarBackgroundColor.get();
                    }


                    // resolve the color resource read from viewModel.toolbarBackgroundColor
                    androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarBackgroundColorInt0 = androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarBackgroundColorInt0 != 0 ? ContextCompat.getColor(getRoot().getContext(), androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarBackgroundColorInt0) : 0;
            }
            if ((dirtyFlags & 0x6004L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.accentColor
                        viewModelAccentColor = viewModel.getAccentColor();
                    }
                    // The accent value is passed on without resource resolution, unlike the two
                    // toolbar colors.
                    updateRegistration(2, viewModelAccentColor);


                    if (viewModelAccentColor != null) {
                        // read viewModel.accentColor.get()
                        viewModelAccentColorInt1 = viewModelAccentColor.get();
                    }
            }
            if ((dirtyFlags & 0x6008L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.subtitle
                        viewModelSubtitle = viewModel.getSubtitle();
                    }
                    updateRegistration(3, viewModelSubtitle);


                    if (viewModelSubtitle != null) {
                        // read viewModel.subtitle.get()
                        viewModelSubtitleGet = viewModelSubtitle.get();
                    }
            }
            // Like the background color, toolbarTextColor holds a resource id that is resolved
            // before setTextColor.
            if ((dirtyFlags & 0x6010L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.toolbarTextColor
                        viewModelToolbarTextColor = viewModel.toolbarTextColor;
                    }
                    updateRegistration(4, viewModelToolbarTextColor);


                    // Here too 0 stays 0, so toolbarTitle gets text color 0 instead of a resource
                    // lookup.
                    if (viewModelToolbarTextColor != null) {
                        // read viewModel.toolbarTextColor.get()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarTextColorInt0 = viewModelToolbarTextColor.get();
                    }


                    // resolve the color resource read from viewModel.toolbarTextColor
                    androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarTextColorInt0 = androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarTextColorInt0 != 0 ? ContextCompat.getColor(getRoot().getContext(), androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarTextColorInt0) : 0;
            }
            if ((dirtyFlags & 0x6020L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.actionClickListener
                        viewModelActionClickListener = viewModel.getActionClickListener();
                    }
                    updateRegistration(5, viewModelActionClickListener);


                    if (viewModelActionClickListener != null) {
                        // read viewModel.actionClickListener.get()
                        viewModelActionClickListenerGet = viewModelActionClickListener.get();
                    }
            }
            if ((dirtyFlags & 0x6040L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.loading
                        viewModelLoading = viewModel.getLoading();
                    }
                    updateRegistration(6, viewModelLoading);


                    // A null loading observable counts as not loading, so the progress bar ends up
                    // GONE.
                    if (viewModelLoading != null) {
                        // read viewModel.loading.get()
                        viewModelLoadingGet = viewModelLoading.get();
                    }
                    if ((dirtyFlags & 0x6040L) != 0) {
                        if (viewModelLoadingGet) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }
                    }


                    // the progress bar is shown only while loading
                    viewModelLoadingInt8Int0 = viewModelLoadingGet ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            // A null scanned observable leaves the action button disabled.
            if ((dirtyFlags & 0x6080L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.scanned
                        viewModelScanned = viewModel.getScanned();
                    }
                    updateRegistration(7, viewModelScanned);


                    if (viewModelScanned != null) {
                        // read viewModel.scanned.get()
                        viewModelScannedGet = viewModelScanned.get();
                    }
            }
            // A null observable leaves max lines at 0.
            if ((dirtyFlags & 0x6100L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.titleMaxLines
                        viewModelTitleMaxLines = viewModel.getTitleMaxLines();
                    }
                    updateRegistration(8, viewModelTitleMaxLines);


                    if (viewModelTitleMaxLines != null) {
                        // read viewModel.titleMaxLines.get()
                        viewModelTitleMaxLinesInt0 = viewModelTitleMaxLines.get();
                    }
            }
            if ((dirtyFlags & 0x6200L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.actionText
                        viewModelActionText = viewModel.getActionText();
                    }
                    updateRegistration(9, viewModelActionText);


                    if (viewModelActionText != null) {
                        // read viewModel.actionText.get()
                        viewModelActionTextGet = viewModelActionText.get();
                    }
            }
            if ((dirtyFlags & 0x6400L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.subtitleText
                        viewModelSubtitleText = viewModel.getSubtitleText();
                    }
                    updateRegistration(10, viewModelSubtitleText);


                    if (viewModelSubtitleText != null) {
                        // read viewModel.subtitleText.get()
                        viewModelSubtitleTextGet = viewModelSubtitleText.get();
                    }
            }
            // A null observable gives alpha 0.0f, making the container fully transparent.
            if ((dirtyFlags & 0x6800L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.toolbarAlpha
                        viewModelToolbarAlpha = viewModel.getToolbarAlpha();
                    }
                    updateRegistration(11, viewModelToolbarAlpha);


                    if (viewModelToolbarAlpha != null) {
                        // read viewModel.toolbarAlpha.get()
                        viewModelToolbarAlphaGet = viewModelToolbarAlpha.get();
                    }
            }
            if ((dirtyFlags & 0x7000L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getHintText()
                        viewModelHintText = viewModel.getHintText();
                    }
                    updateRegistration(12, viewModelHintText);


                    if (viewModelHintText != null) {
                        // read viewModel.getHintText().get()
                        viewModelHintTextGet = viewModelHintText.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x6001L) != 0) {

            // Called with a null list too when the view model or its list is missing; the helper
            // receives the value as it is.
            app.accountprivacy.AccountsAdapter.submitItems(this.accountRecyclerView, viewModelScanItems);
        }
        if ((dirtyFlags & 0x6020L) != 0) {

            // The same listener, which may be null, goes to the button and to the collapsing
            // toolbar container, so both react to a tap alike.
            adapters.BindingAdapters.setOnClick(this.btnSecondAction, viewModelActionClickListenerGet);
            adapters.BindingAdapters.setOnClick(this.collapsingToolBarContainer, viewModelActionClickListenerGet);
        }
        if ((dirtyFlags & 0x6004L) != 0) {

            adapters.BindingAdapters.setButtonTextColorRes(this.btnSecondAction, viewModelAccentColorInt1);
        }
        if ((dirtyFlags & 0x6080L) != 0) {

            this.btnSecondAction.setEnabled(viewModelScannedGet);
        }
        if ((dirtyFlags & 0x6400L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnSecondAction, viewModelSubtitleTextGet);
        }
        if ((dirtyFlags & 0x6800L) != 0) {

                // View.setAlpha exists only from API level 11, hence the build level check.
                if (getBuildSdkInt() >= 11) {
                    this.collapsingToolBarContainer.setAlpha(viewModelToolbarAlphaGet);
                }
        }
        if ((dirtyFlags & 0x6000L) != 0) {

            // Both values come from the 0x6000 block; the banner binding only receives its model
            // here and applies it in executeBindingsOn at the end.
            adapters.BindingAdapters.setAppBarOffsetListener(this.mainAppbar, viewModelAppBarOffsetListener);
                this.mContainedBinding.setModel(viewModelAppBannerModel);
        }
        if ((dirtyFlags & 0x6040L) != 0) {

            this.progressBar.setVisibility(viewModelLoadingInt8Int0);
        }
        if ((dirtyFlags & 0x6100L) != 0) {

            this.scanSubtitle.setMaxLines(viewModelTitleMaxLinesInt0);
        }
        if ((dirtyFlags & 0x6200L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scanSubtitle, viewModelActionTextGet);
        }
        if ((dirtyFlags & 0x7000L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scanTitle, viewModelHintTextGet);
        }
        if ((dirtyFlags & 0x6002L) != 0) {

                // Converters wraps the resolved color in a ColorDrawable, so a value of 0 gives a
                // transparent background.
                androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarBackgroundColorInt0));
        }
        if ((dirtyFlags & 0x6008L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitle, viewModelSubtitleGet);
        }
        if ((dirtyFlags & 0x6010L) != 0) {

            this.toolbarTitle.setTextColor(androidxDatabindingViewDataBindingSafeUnboxViewModelToolbarTextColorInt0);
        }
        // Runs last so the banner applies the model set above, along with any changes of its own,
        // in this same pass.
        executeBindingsOn(mContainedBinding);
    }

    static {
        // 15 matches the slot count given to mapBindings; the include entry puts the banner_upsell
        // root, inside the app bar at slot 1, into slot 10, where the constructor picks up its
        // binding.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(1, new String[] {"banner_upsell"}, new int[] {10},
                new int[] {R.layout.banner_upsell});
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with no binding expressions that the superclass still needs get slots 11 to 14 by
        // id: the collapsing layout, two spaces and the avatar container frame.
        sViewsWithIds.put(R.id.main_collapsing, 11);
        sViewsWithIds.put(R.id.toolbarEquivalent, 12);
        sViewsWithIds.put(R.id.avatarPlaceHolder, 13);
        sViewsWithIds.put(R.id.avatarContainer, 14);
    }
}
