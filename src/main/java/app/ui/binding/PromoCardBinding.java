/*
 * Binds a promo card layout to a BaseEmailViewModel: it pushes the model's texts, status drawable,
 * content visibility, progress state and error message into the views, and sends clicks on the two
 * buttons back to the model. Each change source records a bit in mDirtyFlags under the object's
 * lock. The bits are 1, 2 and 4 for the three observed fields and 8 for a new model, and a full
 * invalidation resets the flags to 16. executeBindings takes and clears those bits and refreshes
 * only the view groups whose mask shares a bit with them. It also re-registers the observables it
 * read, so their later changes come back through onFieldChange.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.accountprivacy.BaseEmailViewModel;
import app.ui.listener.ClickForwarder;

import com.lantavia.security.ui.BoundLayout;
import com.chilisecurity.security.R;

public class PromoCardBinding extends AccountDialogBinding implements ClickForwarder.SourceClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that carry no binding expression to fixed slots 11 and 12 in the
     * bindings array, so the superclass still receives them.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.horizontalSeparator, 11);
        sViewsWithIds.put(R.id.progressContainer, 12);
    }

    // views
    @NonNull
    private final BoundLayout rootLayout;
    @NonNull
    private final TextView subtitleText;
    @NonNull
    private final TextView footerText;
    @NonNull
    private final View.OnClickListener secondClickListener;
    @NonNull
    private final View.OnClickListener firstClickListener;
    /**
     * Pending-change bits: 1, 2 and 4 follow the observed fields, 8 the view model and 16 a full
     * rebind. The constructor's invalidateAll overwrites the initial -1 with 16 before any pass
     * runs.
     */
    private long mDirtyFlags = -1L;

    public PromoCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 13 views: the tagged views in slots 0 to 10 and the two id-only
        // views in slots 11 and 12.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private PromoCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable fields this binding can register, matching local field
        // ids 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
                , (View) bindings[11]
                , (ImageView) bindings[4]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (Button) bindings[9]
                , (ProgressBar) bindings[7]
                , (FrameLayout) bindings[12]
                , (Button) bindings[10]
                , (TextView) bindings[1]
                , (TextView) bindings[8]
        );
        // Clearing each tag removes the binding marker that mapBindings read to locate the view.
        this.accountStatusImage.setTag(null);
        this.emailText.setTag(null);
        this.itemStatus.setTag(null);
        this.leftButton.setTag(null);
        this.rootLayout = (BoundLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleText = (TextView) bindings[5];
        this.subtitleText.setTag(null);
        this.footerText = (TextView) bindings[6];
        this.footerText.setTag(null);
        this.progressBar.setTag(null);
        this.rightButton.setTag(null);
        this.title.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        // listeners
        this.secondClickListener = new ClickForwarder(this, 2);
        this.firstClickListener = new ClickForwarder(this, 1);
        // Sets the full-rebind bit, so the first pass fills every view and attaches both click
        // listeners.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = false;
        // Only variable id 9 is accepted and routed to setViewModel, where the cast throws
        // ClassCastException for any other object type. Every other id returns false, telling the
        // caller it was not handled.
        if (9 == variableId) {
            handled = true;
            setViewModel((BaseEmailViewModel) variable);
        }
        return handled;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are assigned rather than ORed: 16 falls in every refresh mask in
            // executeBindings, so this bit alone makes the next pass redo all views and listeners.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids are the slots given to updateRegistration in executeBindings: 0 for
        // content visibility, 1 for progress visibility and 2 for the error message. An unknown id
        // returns false.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLeftButtonVisibility((ObservableInt) object, fieldId);
            case 1:
                return onChangeViewModelProgressVisibility((ObservableInt) object, fieldId);
            case 2:
                return onChangeViewModelError((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLeftButtonVisibility(ObservableInt ViewModelLeftButtonVisibility, int fieldId) {
        // Only fieldId 0 sets the bit. The value itself is reread in executeBindings, so the
        // observable argument is not used here.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelProgressVisibility(ObservableInt ViewModelProgressVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelError(ObservableField<String> ViewModelError, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable BaseEmailViewModel ViewModel) {
        // The model is stored before bit 8 is set. Bit 8 falls in masks 24, 25, 26 and 28, so the
        // next pass rereads every model value and re-registers all three observables but does not
        // reattach the listeners.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, @Nullable View callbackArg_0) {
        // Source ids 1 and 2 are the ones given to the ClickForwarder listeners on the left and
        // right buttons. The model is read once into a local; with no model set the click is
        // dropped, and an unknown id does nothing.
        switch (sourceId) {
            case 1: {
                BaseEmailViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onPrimaryClick();
                }
                break;
            }
            case 2: {
                BaseEmailViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onSecondaryClick();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits for another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String titleValue = null;
        String statusValue = null;
        Drawable drawableValueAccountStatusImageAndroidDrawableSolidRectangleAccountStatusImageAndroidDra = null;
        boolean actionable = false;
        BaseEmailViewModel viewModel = this.viewModel;
        String buttonTextValue = null;
        String emailValue = null;
        int leftButtonVisibility = 0;
        ObservableInt progressVisibility = null;
        String retrievedErrorValue = null;
        String secondaryTextValue = null;
        int viewModelProgressVisibilityGetViewModelProgressVisibility = 0;
        ObservableInt ViewModelLeftButtonVisibility = null;
        String subtitleValue = null;
        Spanned buttonTextValueFromHtml = null;
        ObservableField<String> ViewModelError = null;
        boolean viewModelProgressVisibilityGetViewModelProgressVisibility1 = false;

        // 31 covers all five bits; when none is set, nothing is read. Example: if only the error
        // changed, dirtyFlags is 4. Then 4 & 24, 4 & 25 and 4 & 26 are all 0, so only the 28 block
        // runs and only footerText is updated.
        if ((dirtyFlags & 31L) != 0) {
            // 24 is bits 8 and 16, so only a new model or a full rebind rereads the plain getters,
            // since nothing registers for their changes. With a null model the strings stay null
            // and actionable stays false. actionable selects the red-circle drawable, otherwise
            // the rectangle, both loaded from the image view's context.
            if ((dirtyFlags & 24L) != 0) {
                // read viewModel != null ? viewModel.getTitle() : null
                if (viewModel != null) {
                    // read viewModel.getTitle()
                    titleValue = viewModel.getTitle();
                    // read viewModel.getDescription()
                    statusValue = viewModel.getDescription();
                    // read viewModel.isActionable()
                    actionable = viewModel.isActionable();
                    // read viewModel.getButtonText()
                    buttonTextValue = viewModel.getButtonText();
                    // read viewModel.getEmail()
                    emailValue = viewModel.getEmail();
                    // read viewModel.getSecondaryText()
                    secondaryTextValue = viewModel.getSecondaryText();
                    // read viewModel.getSubtitle()
                    subtitleValue = viewModel.getSubtitle();
                }
                if ((dirtyFlags & 24L) != 0) {
                    if (actionable) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }

                // read actionable ? AppCompatResources.getDrawable(accountStatusImage.getContext(), R.drawable.solid_circle_red) : AppCompatResources.getDrawable(accountStatusImage.getContext(), R.drawable.solid_rectangle)
                drawableValueAccountStatusImageAndroidDrawableSolidRectangleAccountStatusImageAndroidDra = actionable ? AppCompatResources.getDrawable(this.accountStatusImage.getContext()
                        , R.drawable.solid_circle_red) : AppCompatResources.getDrawable(this.accountStatusImage.getContext()
                        , R.drawable.solid_rectangle);
                // read Html.fromHtml(buttonTextValue)
                buttonTextValueFromHtml = Html.fromHtml(buttonTextValue);
            }

            // 25 adds bit 1 to the model bits. The content-visibility observable is fetched and
            // registered in slot 0, replacing any earlier registration there. With no model, null
            // is registered and the visibility stays at its default of 0.
            if ((dirtyFlags & 25L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getContentVisibility()
                    ViewModelLeftButtonVisibility = viewModel.getContentVisibility();
                }
                updateRegistration(0, ViewModelLeftButtonVisibility);


                if (ViewModelLeftButtonVisibility != null) {
                    // read viewModel.getContentVisibility().get()
                    leftButtonVisibility = ViewModelLeftButtonVisibility.get();
                }
            }

            // 26 adds bit 2. The flag is true only when the progress value equals 0, which is
            // View.VISIBLE. With no model the value defaults to 0, so the buttons end up disabled.
            // Example: a value of 8 gives false, so both buttons are enabled.
            if ((dirtyFlags & 26L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getProgressVisibility()
                    progressVisibility = viewModel.getProgressVisibility();
                }
                updateRegistration(1, progressVisibility);

                if (progressVisibility != null) {
                    // read viewModel.getProgressVisibility().get()
                    viewModelProgressVisibilityGetViewModelProgressVisibility = progressVisibility.get();
                }
                // read viewModel.getProgressVisibility().get() == 0
                viewModelProgressVisibilityGetViewModelProgressVisibility1 = viewModelProgressVisibilityGetViewModelProgressVisibility == 0;
                if ((dirtyFlags & 26L) != 0) {
                    if (viewModelProgressVisibilityGetViewModelProgressVisibility1) {
                        dirtyFlags |= 64;
                    } else {
                        dirtyFlags |= 32;
                    }
                }

            }
            // 28 adds bit 4: the error observable is registered in slot 2, and its current string,
            // or null, is what footerText will show.
            if ((dirtyFlags & 28L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getErrorMessage()
                    ViewModelError = viewModel.getErrorMessage();
                }
                updateRegistration(2, ViewModelError);


                if (ViewModelError != null) {
                    // read viewModel.getErrorMessage().get()
                    retrievedErrorValue = ViewModelError.get();
                }
            }
        }
        // The left button shows the title and the title view the subtitle; emailText and
        // subtitleText both show the email, and descriptionText shows the button text parsed as
        // HTML.
        if ((dirtyFlags & 24L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.accountStatusImage, drawableValueAccountStatusImageAndroidDrawableSolidRectangleAccountStatusImageAndroidDra);
            TextViewBindingAdapter.setText(this.emailText, emailValue);
            TextViewBindingAdapter.setText(this.itemStatus, statusValue);
            TextViewBindingAdapter.setText(this.leftButton, titleValue);
            TextViewBindingAdapter.setText(this.subtitleText, emailValue);
            TextViewBindingAdapter.setText(this.rightButton, secondaryTextValue);
            TextViewBindingAdapter.setText(this.title, subtitleValue);
            TextViewBindingAdapter.setText(this.descriptionText, buttonTextValueFromHtml);
        }
        // Only a full rebind (bit 16) attaches the listeners, since they are created once in the
        // constructor and never change.
        if ((dirtyFlags & 16L) != 0) {

            this.leftButton.setOnClickListener(this.firstClickListener);
            this.rightButton.setOnClickListener(this.secondClickListener);
        }
        if ((dirtyFlags & 25L) != 0) {

            this.leftButton.setVisibility(leftButtonVisibility);
        }
        if ((dirtyFlags & 26L) != 0) {
            // buttons stay disabled while the progress indicator is visible

            this.leftButton.setEnabled(!viewModelProgressVisibilityGetViewModelProgressVisibility1);
            this.progressBar.setVisibility(viewModelProgressVisibilityGetViewModelProgressVisibility);
            this.rightButton.setEnabled(!viewModelProgressVisibilityGetViewModelProgressVisibility1);
        }
        if ((dirtyFlags & 28L) != 0) {

            TextViewBindingAdapter.setText(this.footerText, retrievedErrorValue);
        }
    }

}
