/*
 * Binds a DeviceStateViewModel to a dashboard status layout. Nine observable properties of the
 * model drive a click listener, a logo's alpha and visibility, two tint values on an animated
 * icon, a subtitle's color, line limit and text, and a title's text. A change in an observable
 * reaches onFieldChange, which only sets a bit in dirtyFlags, and setViewModel and invalidateAll
 * set higher bits. A later executeBindings pass takes and clears the bits, re-reads only the
 * affected properties and pushes them to the views. Every access to dirtyFlags synchronizes on the
 * binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.chilisecurity.security.R;

import adapters.BindingAdapters;
import animation2.ViewColors;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.dashboard2.DeviceStateViewModel;

public class ProtectionStatusBinding extends DashboardScanBinding   {

    /**
     * There are no included layouts, so mapBindings fills the view array only from the layout
     * itself and the id table below.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have ids but no bound expressions to their slot in the array built by
     * mapBindings. Slots 5 to 7 hold the two guidelines and the upsell container, which the
     * constructor passes to the superclass.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guidelineH, 5);
        sViewsWithIds.put(R.id.guidelineV, 6);
        sViewsWithIds.put(R.id.dashboard_upsell_container, 7);
    }
    // views
    @NonNull
    private final ImageView logoView;

    /**
     * Bit set of pending work. Bit n (0x1 to 0x100) marks a change in observable local field n,
     * 0x200 marks a new view model and 0x400 a full invalidation. Starting at -1 sets every bit,
     * but the constructor's invalidateAll call then replaces the value with 0x400.
     */
    private long dirtyFlags = -1;
    /**
     * Locates the layout's views into an array of 8 slots before delegating. The slot numbers read
     * by the private constructor must match the layout and sViewsWithIds.
     */
    public ProtectionStatusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
       this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ProtectionStatusBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 9 is the number of observable local fields, ids 0 to 8, that onFieldChange
        // and executeBindings track.
        super(bindingComponent, root, 9
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (com.airbnb.lottie.LottieAnimationView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing the tags on these views marks them as handled. setRootTag then links the root
        // view to this binding, and invalidateAll schedules the first full bind.
        this.dashboardStatusContainer.setTag(null);
        this.logoView = (android.widget.ImageView) bindings[4];
        this.logoView.setTag(null);
        this.scanIcon.setTag(null);
        this.scanSubtitle.setTag(null);
        this.scanTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are assigned rather than OR-ed, which drops any pending field bits. Nothing is
        // lost, because 0x400 is in every mask tested in executeBindings, so every property is
        // re-read anyway.
        synchronized(this) {
                dirtyFlags = 1024;
        }
        requestRebind();
    }

    /**
     * Called when a registered observable reports a change. localFieldId is the slot given to
     * updateRegistration in executeBindings. Returning true makes the framework request a rebind,
     * and unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelGetLogoVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelSubtitleMaxLines((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelGetStatusText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelGetStatusDescriptionColor((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewModelGetStatusDescription((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelLogoAlpha((androidx.databinding.ObservableFloat) object, fieldId);
            case 6 :
                return onChangeViewModelGetIconRes((androidx.databinding.ObservableInt) object, fieldId);
            case 7 :
                return onChangeViewModelMIconTint((androidx.databinding.ObservableInt) object, fieldId);
            case 8 :
                return onChangeViewModelClickListener((androidx.databinding.ObservableField<android.view.View.OnClickListener>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 counts as a change of this observable. The field's bit is OR-ed in so that
     * earlier pending bits survive, and the other eight handlers below follow the same pattern
     * with their own bit.
     */
    private boolean onChangeViewModelGetLogoVisibility(androidx.databinding.ObservableInt ViewModelGetLogoVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubtitleMaxLines(androidx.databinding.ObservableInt ViewModelSubtitleMaxLines, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetStatusText(androidx.databinding.ObservableField<java.lang.String> ViewModelGetStatusText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetStatusDescriptionColor(androidx.databinding.ObservableInt ViewModelGetStatusDescriptionColor, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetStatusDescription(androidx.databinding.ObservableField<java.lang.String> ViewModelGetStatusDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLogoAlpha(androidx.databinding.ObservableFloat ViewModelLogoAlpha, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetIconRes(androidx.databinding.ObservableInt ViewModelGetIconRes, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIconTint(androidx.databinding.ObservableInt ViewModelMIconTint, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * The listener uses the highest field bit, 0x100. The 0x200 bit above it is reserved for
     * setViewModel.
     */
    private boolean onChangeViewModelClickListener(androidx.databinding.ObservableField<android.view.View.OnClickListener> ViewModelClickListener, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Replacing the model sets 0x200, which is in every read mask. All nine observables are then
     * fetched again from the new model and re-registered, which drops the registrations on the old
     * ones. Id 9 matches the variable id checked in setVariable.
     */
    @Override
    public void setViewModel(@Nullable DeviceStateViewModel ViewModel) {
        super.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags under the lock means a change that arrives while the views
        // are being updated sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelGetStatusText = null;
        int viewModelGetLogoVisibilityGet = 0;
        java.lang.String viewModelGetStatusDescription = null;
        DeviceStateViewModel viewModel = super.viewModel;
        androidx.databinding.ObservableInt viewModelMIconTint = null;
        androidx.databinding.ObservableInt viewModelIconRes = null;
        androidx.databinding.ObservableInt viewModelSubtitleMaxLines = null;
        androidx.databinding.ObservableFloat viewModelLogoAlpha = null;
        int viewModelStatusDescriptionColorGet1 = 0;
        androidx.databinding.ObservableInt viewModelLogoVisibility = null;
        androidx.databinding.ObservableInt viewModelGetStatusDescriptionColor = null;
        android.view.View.OnClickListener viewModelClickListener = null;
        androidx.databinding.ObservableField<android.view.View.OnClickListener> viewModelClickListener1 = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelGetStatusDescription1 = null;
        float viewModelLogoAlphaGet = 0f;
        int viewModelGetLogoVisibilityGet1 = 0;
        int viewModelIconResGet = 0;
        int viewModelMIconTintGet = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelGetStatusText1 = null;

        // 0x7ff covers all eleven bits, so any pending flag enters the read phase.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Each read block tests its own field bit together with 0x600 (new view model or full
            // invalidation). For example, if only the title-alpha observable changed, dirtyFlags
            // is 0x20. Then 0x20 & 0x620 is nonzero and that block runs, while 0x20 & 0x601 is
            // zero and visibility is not read again.
            if ((dirtyFlags & 0x601L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getContentVisibility()
                        viewModelLogoVisibility = viewModel.getContentVisibility();
                    }
                    // Registering under local field 0 makes later changes of this observable call
                    // onFieldChange with id 0. Passing null, which happens when the view model is
                    // null, removes the registration.
                    updateRegistration(0, viewModelLogoVisibility);


                    if (viewModelLogoVisibility != null) {
                        // read viewModel.getContentVisibility().get()
                        viewModelGetLogoVisibilityGet1 = viewModelLogoVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getTitleMaxLines()
                        viewModelSubtitleMaxLines = viewModel.getTitleMaxLines();
                    }
                    updateRegistration(1, viewModelSubtitleMaxLines);


                    // The title max-lines value is kept in viewModelGetLogoVisibilityGet and later
                    // applied as the max line count of scanSubtitle.
                    if (viewModelSubtitleMaxLines != null) {
                        // read viewModel.getTitleMaxLines().get()
                        viewModelGetLogoVisibilityGet = viewModelSubtitleMaxLines.get();
                    }
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getHintText()
                        viewModelGetStatusText1 = viewModel.getHintText();
                    }
                    updateRegistration(2, viewModelGetStatusText1);


                    if (viewModelGetStatusText1 != null) {
                        // read viewModel.getHintText().get()
                        viewModelGetStatusText = viewModelGetStatusText1.get();
                    }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getNeutralColor()
                        viewModelGetStatusDescriptionColor = viewModel.getNeutralColor();
                    }
                    updateRegistration(3, viewModelGetStatusDescriptionColor);


                    if (viewModelGetStatusDescriptionColor != null) {
                        // read viewModel.getNeutralColor().get()
                        viewModelStatusDescriptionColorGet1 = viewModelGetStatusDescriptionColor.get();
                    }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getActionText()
                        viewModelGetStatusDescription1 = viewModel.getActionText();
                    }
                    updateRegistration(4, viewModelGetStatusDescription1);


                    // The getActionText value is shown in scanSubtitle, while getHintText above
                    // feeds scanTitle.
                    if (viewModelGetStatusDescription1 != null) {
                        // read viewModel.getActionText().get()
                        viewModelGetStatusDescription = viewModelGetStatusDescription1.get();
                    }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getTitleAlpha()
                        viewModelLogoAlpha = viewModel.getTitleAlpha();
                    }
                    updateRegistration(5, viewModelLogoAlpha);


                    if (viewModelLogoAlpha != null) {
                        // read viewModel.getTitleAlpha().get()
                        viewModelLogoAlphaGet = viewModelLogoAlpha.get();
                    }
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getIconDrawable()
                        viewModelIconRes = viewModel.getIconDrawable();
                    }
                    updateRegistration(6, viewModelIconRes);


                    if (viewModelIconRes != null) {
                        // read viewModel.getIconDrawable().get()
                        viewModelIconResGet = viewModelIconRes.get();
                    }
            }
            if ((dirtyFlags & 0x680L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getAccentColor()
                        viewModelMIconTint = viewModel.getAccentColor();
                    }
                    updateRegistration(7, viewModelMIconTint);


                    if (viewModelMIconTint != null) {
                        // read viewModel.getAccentColor().get()
                        viewModelMIconTintGet = viewModelMIconTint.get();
                    }
            }
            if ((dirtyFlags & 0x700L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getActionClickListener()
                        viewModelClickListener1 = viewModel.getActionClickListener();
                    }
                    updateRegistration(8, viewModelClickListener1);


                    if (viewModelClickListener1 != null) {
                        // read viewModel.getActionClickListener().get()
                        viewModelClickListener = viewModelClickListener1.get();
                    }
            }
        }
        // batch finished

        if ((dirtyFlags & 0x700L) != 0) {

            // The apply phase reuses the same masks, so a view is touched only when the value it
            // shows was re-read in this pass.
            BindingAdapters.setOnClick(this.dashboardStatusContainer, viewModelClickListener);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            // View.setAlpha needs API level 11, so on older builds the alpha value is read but not
            // applied.
            if(ViewDataBinding.getBuildSdkInt() >= 11) {
                this.logoView.setAlpha(viewModelLogoAlphaGet);
            }
        }
        if ((dirtyFlags & 0x601L) != 0) {

            this.logoView.setVisibility(viewModelGetLogoVisibilityGet1);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            // The int from getIconDrawable is passed to ViewColors.setImageTint for scanIcon. The
            // accent color below goes to BindingAdapters.setLottieTint on the same view.
            ViewColors.setImageTint(this.scanIcon, viewModelIconResGet);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            BindingAdapters.setLottieTint(this.scanIcon, viewModelMIconTintGet);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            // The neutral-color value is applied through setTextColorRes, so the int is handed
            // over as read, without conversion here.
            BindingAdapters.setTextColorRes(this.scanSubtitle, viewModelStatusDescriptionColorGet1);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            this.scanSubtitle.setMaxLines(viewModelGetLogoVisibilityGet);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            TextViewBindingAdapter.setText(this.scanSubtitle, viewModelGetStatusDescription);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            TextViewBindingAdapter.setText(this.scanTitle, viewModelGetStatusText);
        }
    }

    /**
     * Returns true while any bit is set, including the initial 0x400 until the first
     * executeBindings run.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 9 is accepted, and its value must be a DeviceStateViewModel or the cast
     * throws ClassCastException. Other ids return false so the caller knows the layout has no such
     * variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (9 == variableId) {
            setViewModel((DeviceStateViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
