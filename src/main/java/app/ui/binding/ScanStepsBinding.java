/*
 * Binds an onboarding steps screen to an OnboardingPresenter: a title, a description, an
 * illustration, three step indicator images and two buttons whose text, visibility and clicks come
 * from the presenter. Seven observables are watched in local slots 0 to 6, each mapped to one
 * dirty bit, with 0x80 for a new presenter and 0x100 for a full refresh. Change callbacks and
 * setViewModel only set bits and request a rebind. executeBindings clears the bits, re-reads and
 * re-registers the observables whose masks match, then writes just those views. Button clicks go
 * through two ClickForwarder listeners into onSourceClick, which calls the presenter.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.ui.listener.ClickForwarder;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.DataBindingComponent;
import com.chilisecurity.security.R;
import onboarding2.OnboardingPresenter;

public class ScanStepsBinding extends SubscriptionFragmentBinding implements ClickForwarder.SourceClickListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only the barrier has an id-only entry, which places it at index 9 of the bindings array;
        // that is why mapBindings is asked for 10 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.stepsBarrier, 9);
    }

    /**
     * Click listeners are created once in the constructor and attached to the two buttons during
     * the full-refresh pass.
     */
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    /**
     * Dirty bits: 0x1 current step, 0x2 icon resource, 0x4 title, 0x8 description, 0x10 positive
     * text, 0x20 negative text, 0x40 negative visibility, 0x80 presenter, 0x100 full refresh. They
     * are touched only under synchronized (this).
     */
    private long mDirtyFlags;

    public ScanStepsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null,
                sViewsWithIds));
    }

    /**
     * Each onChange handler below follows the same rule. fieldId 0 sets that observable's bit and
     * returns true so a rebind follows; any other fieldId changes nothing and returns false.
     */
    private boolean onChangeViewModelCurrentStep(androidx.databinding.ObservableInt ViewModelCurrentStep, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    /**
     * Typed as CharSequence rather than String, so the description can carry styled text through
     * to setText.
     */
    private boolean onChangeViewModelDescription(androidx.databinding.ObservableField<CharSequence> ViewModelDescription, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeViewModelIconResource(androidx.databinding.ObservableInt ViewModelIconResource, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeViewModelNegativeBtnText(androidx.databinding.ObservableField<String> ViewModelNegativeBtnText, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeViewModelNegativeBtnVisibility(androidx.databinding.ObservableInt ViewModelNegativeBtnVisibility, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeViewModelPositiveBtnText(androidx.databinding.ObservableField<String> ViewModelPositiveBtnText, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeViewModelTitle(androidx.databinding.ObservableField<String> ViewModelTitle, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing every bit with 0x100 is enough, because 0x100 is part of every mask in
            // executeBindings and is the only bit that reattaches the click listeners.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot n sets bit 1<<n; for example, slot 5 (the negative button text) sets 0x20. The
        // casts assume each slot holds the observable registered for it in executeBindings, and
        // the raw ObservableField casts are unchecked.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelCurrentStep((androidx.databinding.ObservableInt) object, fieldId);
            case 1:
                return onChangeViewModelIconResource((androidx.databinding.ObservableInt) object, fieldId);
            case 2:
                return onChangeViewModelTitle((androidx.databinding.ObservableField) object, fieldId);
            case 3:
                return onChangeViewModelDescription((androidx.databinding.ObservableField) object, fieldId);
            case 4:
                return onChangeViewModelPositiveBtnText((androidx.databinding.ObservableField) object, fieldId);
            case 5:
                return onChangeViewModelNegativeBtnText((androidx.databinding.ObservableField) object, fieldId);
            case 6:
                return onChangeViewModelNegativeBtnVisibility((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }

    @Override
    public final void onSourceClick(int sourceId, View view) {
        OnboardingPresenter viewModel;
        boolean viewModelNotNull;
        switch (sourceId) {
            case 1: {
                viewModel = this.viewModel;
                viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {
                    viewModel.onPositiveButtonClick();
                }
                break;
            }
            case 2: {
                viewModel = this.viewModel;
                viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {
                    viewModel.onNegativeButtonClick();
                }
                break;
            }
        }
    }

    public void setViewModel(OnboardingPresenter ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x80 is in every per-observable mask, so a new presenter causes all seven
            // observables to be fetched from it and re-registered.
            mDirtyFlags |= 0x80L;
        }
        // 9 is the variable id that setVariable accepts for the presenter.
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are taken and zeroed inside one lock, so a change that arrives during this
            // pass sets bits for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableInt ViewModelNegativeBtnVisibility = null;
        OnboardingPresenter viewModel = this.viewModel;
        java.lang.String ViewModelTitleGet = null;
        androidx.databinding.ObservableInt ViewModelCurrentStep = null;
        java.lang.String ViewModelNegativeBtnTextGet = null;
        java.lang.CharSequence ViewModelDescriptionGet = null;
        java.lang.String ViewModelPositiveBtnTextGet = null;
        int ViewModelCurrentStepInt = 0;
        int ViewModelCurrentStepInt1 = 0;
        int ViewModelCurrentStepInt2 = 0;
        int ViewModelCurrentStepInt3 = 0;
        androidx.databinding.ObservableInt ViewModelIconResource = null;
        int ViewModelIconResourceInt = 0;
        int ViewModelNegativeBtnVisibilityInt = 0;
        android.graphics.drawable.Drawable ViewModelCurrentStepInt1Int = null;
        android.graphics.drawable.Drawable ViewModelCurrentStepInt2Int = null;
        android.graphics.drawable.Drawable ViewModelCurrentStepIntInt = null;
        android.graphics.drawable.Drawable IllustrationResourceInt = null;
        // each dirty bit marks one observable (or the view model itself) as changed
        if ((dirtyFlags & 0x1ffL) != 0) {
            // 0x181 means current step, presenter or refresh. The three indicator resources come
            // from stepIndicatorResource with positions 1, 2 and 3, and each is resolved to a
            // Drawable with the root view's context. A step change alone (0x1) therefore reloads
            // all three indicator images but no text. Without a presenter the step stays 0 and is
            // still passed on.
            if ((dirtyFlags & 0x181L) != 0) {
                if (viewModel != null) {
                    ViewModelCurrentStep = viewModel.getCurrentStep();
                }
                updateRegistration(0, ViewModelCurrentStep);
                if (ViewModelCurrentStep != null) {
                    ViewModelCurrentStepInt = ViewModelCurrentStep.get();
                }
                ViewModelCurrentStepInt1 = OnboardingPresenter.stepIndicatorResource(ViewModelCurrentStepInt, 1);
                ViewModelCurrentStepInt2 = OnboardingPresenter.stepIndicatorResource(ViewModelCurrentStepInt, 2);
                ViewModelCurrentStepInt3 = OnboardingPresenter.stepIndicatorResource(ViewModelCurrentStepInt, 3);
                ViewModelCurrentStepInt1Int = androidx.core.content.ContextCompat.getDrawable(this.getRoot().getContext(), ViewModelCurrentStepInt1);
                ViewModelCurrentStepInt2Int = androidx.core.content.ContextCompat.getDrawable(this.getRoot().getContext(), ViewModelCurrentStepInt2);
                ViewModelCurrentStepIntInt = androidx.core.content.ContextCompat.getDrawable(this.getRoot().getContext(), ViewModelCurrentStepInt3);
            }
            // The illustration resource id is resolved to a Drawable here, with the root view's
            // context, before any view is written.
            if ((dirtyFlags & 0x182L) != 0) {
                if (viewModel != null) {
                    ViewModelIconResource = viewModel.getIconResource();
                }
                updateRegistration(1, ViewModelIconResource);
                ViewModelIconResourceInt = ViewModelIconResource != null ? ViewModelIconResource.get() : ViewModelIconResourceInt;
                IllustrationResourceInt = androidx.core.content.ContextCompat.getDrawable(this.getRoot().getContext(), ViewModelIconResourceInt);
            }
            // The text observables in slots 2 to 5 are re-read only when their own bit, the
            // presenter bit or the refresh bit is set. With no presenter, null is registered in
            // the slot and the text stays null.
            if ((dirtyFlags & 0x184L) != 0) {
                androidx.databinding.ObservableField<String> ViewModelTitle = null;
                if (viewModel != null) {
                    ViewModelTitle = viewModel.getTitle();
                }
                updateRegistration(2, ViewModelTitle);
                ViewModelTitleGet = ViewModelTitle != null ? (java.lang.String) ViewModelTitle.get()
                        : ViewModelTitleGet;
            }
            if ((dirtyFlags & 0x188L) != 0) {
                androidx.databinding.ObservableField<CharSequence> ViewModelDescription = null;
                if (viewModel != null) {
                    ViewModelDescription = viewModel.getDescription();
                }
                updateRegistration(3, ViewModelDescription);
                ViewModelDescriptionGet = ViewModelDescription != null ? (java.lang.CharSequence) ViewModelDescription.get()
                        : ViewModelDescriptionGet;
            }
            if ((dirtyFlags & 0x190L) != 0) {
                androidx.databinding.ObservableField<String> ViewModelPositiveBtnText = null;
                if (viewModel != null) {
                    ViewModelPositiveBtnText = viewModel.getPositiveBtnText();
                }
                updateRegistration(4, ViewModelPositiveBtnText);
                ViewModelPositiveBtnTextGet = ViewModelPositiveBtnText != null ? (java.lang.String) ViewModelPositiveBtnText.get()
                        : ViewModelPositiveBtnTextGet;
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                androidx.databinding.ObservableField<String> ViewModelNegativeBtnText = null;
                if (viewModel != null) {
                    ViewModelNegativeBtnText = viewModel.getNegativeBtnText();
                }
                updateRegistration(5, ViewModelNegativeBtnText);
                ViewModelNegativeBtnTextGet = ViewModelNegativeBtnText != null ? (java.lang.String) ViewModelNegativeBtnText.get()
                        : ViewModelNegativeBtnTextGet;
            }
            // The visibility int from the presenter is applied as is through View.setVisibility,
            // so it has to be one of the View visibility constants.
            if ((dirtyFlags & 0x1c0L) != 0) {
                if (viewModel != null) {
                    ViewModelNegativeBtnVisibility = viewModel.getNegativeBtnVisibility();
                }
                updateRegistration(6, ViewModelNegativeBtnVisibility);
                ViewModelNegativeBtnVisibilityInt = ViewModelNegativeBtnVisibility != null ? ViewModelNegativeBtnVisibility.get()
                        : ViewModelNegativeBtnVisibilityInt;
            }
        }
        // Only the full-refresh bit attaches the click listeners, so they are set on the first
        // pass after construction and again after any invalidateAll.
        if ((dirtyFlags & 0x100L) != 0) {
            this.nextButton.setOnClickListener(mCallback1);
            this.activatePromoButton.setOnClickListener(mCallback2);
        }
        // Each write below uses the same mask as the read that produced its value, so a view is
        // touched only when its source may have changed. The locals keep their null or 0 defaults
        // only in branches that are then skipped.
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setText(this.nextButton, ViewModelPositiveBtnTextGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.activatePromoButton, ViewModelNegativeBtnTextGet);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            this.activatePromoButton.setVisibility(ViewModelNegativeBtnVisibilityInt);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.descriptionText, ViewModelDescriptionGet);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.firstImage, ViewModelCurrentStepInt1Int);
            ImageViewBindingAdapter.setImageDrawable(this.secondImage, ViewModelCurrentStepInt2Int);
            ImageViewBindingAdapter.setImageDrawable(this.thirdImage, ViewModelCurrentStepIntInt);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.illustrationImage, IllustrationResourceInt);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, ViewModelTitleGet);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indices follow the binding order from mapBindings. Two views of the parent binding are
     * passed as null, and index 9 is the barrier registered in sViewsWithIds.
     */
    private ScanStepsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 7,
                (android.widget.Button) bindings[4],
                (android.widget.Button) bindings[5],
                (android.widget.TextView) bindings[3],
                (android.widget.ImageView) bindings[6],
                (android.widget.ImageView) bindings[7],
                (android.widget.ImageView) bindings[8],
                (android.widget.ImageView) bindings[1],
                null,
                null,
                (androidx.constraintlayout.widget.Barrier) bindings[9],
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[0],
                (android.widget.TextView) bindings[2]);
        // Every bit is set first; invalidateAll at the end replaces this with 0x100 and schedules
        // the first bind.
        this.mDirtyFlags = -1L;
        // Clears the tags the inflated views carried for mapBindings; setRootTag then ties the
        // root to this binding.
        this.nextButton.setTag(null);
        this.activatePromoButton.setTag(null);
        this.descriptionText.setTag(null);
        this.firstImage.setTag(null);
        this.secondImage.setTag(null);
        this.thirdImage.setTag(null);
        this.illustrationImage.setTag(null);
        this.subscriptionCard.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // The listeners have to exist before invalidateAll, because the pass it schedules attaches
        // them to the buttons.
        this.mCallback1 = new ClickForwarder(this, 1);
        this.mCallback2 = new ClickForwarder(this, 2);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 9 is accepted and routed to setViewModel; any other id returns false as
        // not handled.
        if (9 == variableId) {
            setViewModel((OnboardingPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}
