/*
 * Connects an onboarding dialog layout to an OnboardingPresenter through data binding, reusing the
 * view fields declared by SubscriptionFragmentBinding. A long bitmask records what must be
 * redrawn: bits 0x1 to 0x40 flag a change in one of seven observed presenter fields, 0x80 a new
 * presenter and 0x100 a full rebind. Setters and change callbacks only set bits and request a
 * rebind; executeBindings later snapshots and clears the mask, re-reads and re-registers just the
 * observables whose bits are set, and writes the results to the views. Clicks on the two buttons
 * return through ClickForwarder to onSourceClick, which calls the presenter's primary or secondary
 * action.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.chilisecurity.security.R;
import androidx.databinding.DataBindingComponent;
import app.ui.listener.ClickForwarder;
import onboarding2.OnboardingPresenter;

public class CommonDialogBinding extends SubscriptionFragmentBinding implements ClickForwarder.SourceClickListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with IDs but no binding expressions get fixed slots 9 and 10, after slots 0 to 8 used
     * for the other views, giving the 11 slots mapBindings is asked for.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.relative_layout, 9);
        sViewsWithIds.put(R.id.scroll_view, 10);
    }

    /**
     * Created once in the constructor and attached only on a full rebind, so the same listener
     * objects serve for the binding's lifetime.
     */
    private final View.OnClickListener mPositiveClickListener;
    private final View.OnClickListener mNegativeClickListener;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x100.
     */
    private long mDirtyFlags = -1L;

    public CommonDialogBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root's view tree and fills an 11-slot array, which the private
        // constructor then unpacks by index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private CommonDialogBinding(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        // 7 is the number of observable slots, matching registrations 0 to 6 in executeBindings
        // and the cases in onFieldChange.
        super(bindingComponent, root, 7
                , (Button) bindings[4], (Button) bindings[5], (TextView) bindings[3],
                (ImageView) bindings[6], (ImageView) bindings[7], (ImageView) bindings[8],
                (ImageView) bindings[1], (RelativeLayout) bindings[9], (ScrollView) bindings[10],
                null, (ConstraintLayout) bindings[0],
                (TextView) bindings[2]);
        // Clears the tags mapBindings used to locate these views, so they no longer hold binding
        // markers.
        this.nextButton.setTag(null);
        this.activatePromoButton.setTag(null);
        this.centralLoginSubscriptionDays.setTag(null);
        this.firstImage.setTag(null);
        this.secondImage.setTag(null);
        this.thirdImage.setTag(null);
        this.illustrationImage.setTag(null);
        this.subscriptionCard.setTag(null);
        this.titleText.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mPositiveClickListener = new ClickForwarder(this, 1);
        mNegativeClickListener = new ClickForwarder(this, 2);
        // Schedules the first full bind so the views are filled and the listeners attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs because 0x100 alone already matches every mask tested in
            // executeBindings.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 the step, 1 the illustration, 2
        // the title, 3 the description, 4 and 5 the primary and secondary button texts, 6 the
        // secondary button visibility; an unknown slot returns false and requests nothing.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelCurrentStep((ObservableInt) object, fieldId);
            case 1:
                return onChangeViewModelIconResource((ObservableInt) object, fieldId);
            case 2:
                return onChangeViewModelTitle((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeViewModelDescription((ObservableField<CharSequence>) object, fieldId);
            case 4:
                return onChangeViewModelPositiveBtnText((ObservableField<String>) object, fieldId);
            case 5:
                return onChangeViewModelNegativeBtnText((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeViewModelNegativeBtnVisbility((ObservableInt) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelCurrentStep(ObservableInt ViewModelCurrentStep, int fieldId) {
        // fieldId 0 means the whole observable changed; the handler then marks its bit and returns
        // true so the runtime schedules a rebind, while any other field ID is ignored. The other
        // six handlers follow the same pattern with bits 0x2 to 0x40.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIconResource(ObservableInt ViewModelIconResource, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelTitle(ObservableField<String> ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;

            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelDescription(ObservableField<CharSequence> ViewModelDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;

            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelPositiveBtnText(ObservableField<String> ViewModelPositiveBtnText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;

            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelNegativeBtnText(ObservableField<String> ViewModelNegativeBtnText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;

            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelNegativeBtnVisbility(ObservableInt ViewModelNegativeBtnVisbility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onSourceClick(int sourceId, View callbackArg_0) {
        // Clicks that arrive before setViewModel, or after it was given null, are dropped by the
        // null checks; unknown source IDs do nothing.
        boolean viewModelNotNull = false;
        switch (sourceId) {
            case 1: {
                // viewModel != null
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.onPrimaryAction();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.onSecondaryAction();
                }
                break;
            }
        }
    }

    /**
     * Setting bit 0x80 makes every field group in executeBindings reload from the new presenter
     * and re-register its observables in place of the old one's; it does not reattach listeners,
     * which only 0x100 does.
     */
    public void setViewModel(OnboardingPresenter viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        // 9 is the same variable ID that setVariable accepts.
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask under the lock means a change arriving while binding runs
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        OnboardingPresenter viewModel = this.viewModel;
        ObservableInt ViewModelCurrentStep = null;
        int ViewModelCurrentStepInt = 0;
        ObservableInt ViewModelIllustration = null;
        int ViewModelIllustrationInt = 0;
        Drawable androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt3 = null;
        Drawable androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt1 = null;
        int ViewModelSecondaryButtonVisibilityInt = 0;
        Drawable androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt2 = null;
        ObservableField<String> ViewModelSecondaryButtonText = null;
        ObservableField<String> ViewModelTitle = null;
        String viewModelTitleString = null;
        ObservableField<CharSequence> ViewModelDescription = null;
        CharSequence viewModelDescriptionString = null;
        ObservableField<String> ViewModelPrimaryButtonText = null;
        String viewModelPrimaryButtonTextString = null;
        String viewModelSecondaryButtonTextString = null;
        ObservableInt ViewModelSecondaryButtonVisibility = null;
        Drawable androidxContentContextACompatGetDrawableGetRootContextViewModelIllustrationInt = null;

        // 0x1ff is the union of all nine bits; with none set, nothing below is read.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // Each group's mask is its own bit plus 0x80 and 0x100: for the step, 0x181 matches a
            // step change, a new presenter or a full rebind, but not, for example, a title change
            // at 0x4.
            if ((dirtyFlags & 0x181L) != 0) {

                    // read viewModel.step
                    if (viewModel != null) {
                        ViewModelCurrentStep = viewModel.getStep();
                    } else {
                        ViewModelCurrentStep = null;
                    }
                    // Registering slot 0 with the current observable, or with null when there is
                    // no presenter, moves the change subscription to whatever the presenter now
                    // returns.
                    updateRegistration(0, ViewModelCurrentStep);


                    // Without a step observable the step stays 0, and that value is still passed
                    // to stepDrawable for all three positions.
                    if (ViewModelCurrentStep != null) {
                        // read viewModel.step.get()
                        ViewModelCurrentStepInt = ViewModelCurrentStep.get();
                    }

                // read OnboardingPresenter.stepDrawable(viewModel.step.get(), 1)
                int ViewModelStepDrawableViewModelCurrentStepInt1Int = OnboardingPresenter.stepDrawable(ViewModelCurrentStepInt, 1);
                // read OnboardingPresenter.stepDrawable(viewModel.step.get(), 2)
                int ViewModelStepDrawableViewModelCurrentStepInt2Int = OnboardingPresenter.stepDrawable(ViewModelCurrentStepInt, 2);
                // read OnboardingPresenter.stepDrawable(viewModel.step.get(), 3)
                int ViewModelStepDrawableViewModelCurrentStepInt3Int = OnboardingPresenter.stepDrawable(ViewModelCurrentStepInt, 3);

                    // read ContextCompat.getDrawable(getRoot().getContext(), OnboardingPresenter.stepDrawable(viewModel.step.get(), 1))
                    androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt1 = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), ViewModelStepDrawableViewModelCurrentStepInt1Int);
                    // read ContextCompat.getDrawable(getRoot().getContext(), OnboardingPresenter.stepDrawable(viewModel.step.get(), 2))
                    androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt2 = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), ViewModelStepDrawableViewModelCurrentStepInt2Int);
                    // read ContextCompat.getDrawable(getRoot().getContext(), OnboardingPresenter.stepDrawable(viewModel.step.get(), 3))
                    androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt3 = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), ViewModelStepDrawableViewModelCurrentStepInt3Int);

            }
            if ((dirtyFlags & 0x182L) != 0) {

                    // read viewModel.illustration
                    if (viewModel != null) {
                        ViewModelIllustration = viewModel.getIllustration();
                    } else {
                        ViewModelIllustration = null;
                    }
                    // Slot 1 tracks the illustration, whose value is used as a drawable resource
                    // ID.
                    updateRegistration(1, ViewModelIllustration);


                    if (ViewModelIllustration != null) {
                        // read viewModel.illustration.get()
                        ViewModelIllustrationInt = ViewModelIllustration.get();
                    }

                    // read ContextCompat.getDrawable(getRoot().getContext(), viewModel.illustration.get())
                    androidxContentContextACompatGetDrawableGetRootContextViewModelIllustrationInt = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), ViewModelIllustrationInt);

            }
            if ((dirtyFlags & 0x184L) != 0) {

                    // read viewModel != null ? viewModel.title : null
                    if (viewModel != null) {
                        ViewModelTitle = viewModel.getTitle();
                    } else {
                        ViewModelTitle = null;
                    }
                    // Slots 2 to 6 repeat the same read, register and get pattern for the text and
                    // visibility fields, leaving the string or int at null or 0 when the
                    // observable is absent.
                    updateRegistration(2, ViewModelTitle);


                    if (ViewModelTitle != null) {
                        // read viewModel.title.get()
                        viewModelTitleString = ViewModelTitle.get();
                    }

            }
            if ((dirtyFlags & 0x188L) != 0) {

                    // read viewModel != null ? viewModel.description : null
                    if (viewModel != null) {
                        ViewModelDescription = viewModel.getDescription();
                    } else {
                        ViewModelDescription = null;
                    }
                    updateRegistration(3, ViewModelDescription);


                    if (ViewModelDescription != null) {
                        // read viewModel.description.get()
                        viewModelDescriptionString = ViewModelDescription.get();
                    }

            }
            if ((dirtyFlags & 0x190L) != 0) {

                    // read viewModel != null ? viewModel.primaryButtonText : null
                    if (viewModel != null) {
                        ViewModelPrimaryButtonText = viewModel.getPrimaryButtonText();
                    } else {
                        ViewModelPrimaryButtonText = null;
                    }
                    updateRegistration(4, ViewModelPrimaryButtonText);


                    if (ViewModelPrimaryButtonText != null) {
                        // read viewModel.primaryButtonText.get()
                        viewModelPrimaryButtonTextString = ViewModelPrimaryButtonText.get();
                    }

            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    // read viewModel != null ? viewModel.secondaryButtonText : null
                    if (viewModel != null) {
                        ViewModelSecondaryButtonText = viewModel.getSecondaryButtonText();
                    } else {
                        ViewModelSecondaryButtonText = null;
                    }
                    updateRegistration(5, ViewModelSecondaryButtonText);


                    if (ViewModelSecondaryButtonText != null) {
                        // read viewModel.secondaryButtonText.get()
                        viewModelSecondaryButtonTextString = ViewModelSecondaryButtonText.get();
                    }

            }
            if ((dirtyFlags & 0x1c0L) != 0) {

                    // read viewModel != null ? viewModel.secondaryButtonVisibility : null
                    if (viewModel != null) {
                        ViewModelSecondaryButtonVisibility = viewModel.getSecondaryButtonVisibility();
                    } else {
                        ViewModelSecondaryButtonVisibility = null;
                    }
                    updateRegistration(6, ViewModelSecondaryButtonVisibility);


                    if (ViewModelSecondaryButtonVisibility != null) {
                        // read viewModel.secondaryButtonVisibility.get()
                        ViewModelSecondaryButtonVisibilityInt = ViewModelSecondaryButtonVisibility.get();
                    }

            }
        }
        // Listeners depend on nothing in the presenter, so they are attached only on a full
        // rebind.
        if ((dirtyFlags & 0x100L) != 0) {
            this.nextButton.setOnClickListener(mPositiveClickListener);
            this.activatePromoButton.setOnClickListener(mNegativeClickListener);
        }
        // Each view is written under the same mask its value was read under; writing outside it
        // would push the default null or 0 into views whose data did not change, so a title-only
        // change at 0x4 would otherwise clear the button text.
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setText(this.nextButton, viewModelPrimaryButtonTextString);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.activatePromoButton, viewModelSecondaryButtonTextString);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            // A visibility of 0, used when the observable is missing, equals View.VISIBLE.
            this.activatePromoButton.setVisibility(ViewModelSecondaryButtonVisibilityInt);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.centralLoginSubscriptionDays, viewModelDescriptionString);
        }
        // All three step images refresh together because each depends on the same step value.
        if ((dirtyFlags & 0x181L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.firstImage, androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt1);
            ImageViewBindingAdapter.setImageDrawable(this.secondImage, androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt2);
            ImageViewBindingAdapter.setImageDrawable(this.thirdImage, androidxContentContextACompatGetDrawableGetRootContextViewModelCurrentStepInt3);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.illustrationImage, androidxContentContextACompatGetDrawableGetRootContextViewModelIllustrationInt);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelTitleString);
        }
    }

    /**
     * True whenever any bit is set, including right after construction when invalidateAll has left
     * 0x100 pending.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable ID 9 is known; any other ID returns false so the caller can tell the
        // variable does not belong to this layout, and a value that is not an OnboardingPresenter
        // fails the cast.
        if (9 == variableId) {
            setViewModel((OnboardingPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
